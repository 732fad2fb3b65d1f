/*
 * Shows tab entries, each with a Glide-loaded image under the MyRoundCorner transform and a name.
 * Each bind copies the adapter's current listener into the holder and attaches a
 * TabItemClickListener carrying that row's position. A listener assigned later reaches a row only
 * when that row is bound again.
 */
package com.zm.module.wallpaper.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bravavik.android.transform.MyRoundCorner
import com.zm.common.adapter.ItemViewHolder
import com.zm.common.adapter.OnItemClickListener
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.data.TabEntityItem

class TabItemAdapter(val data: List<TabEntityItem>) : RecyclerView.Adapter<TabItemAdapter.TabItemViewHolder>() {
    lateinit var itemData:TabEntityItem
    var listener:OnItemClickListener<TabEntityItem>? = null
    override fun onBindViewHolder(holder:TabItemViewHolder , position:Int) {
        itemData = data[position]
        if(itemData!=null){
            // A fresh RequestOptions with MyRoundCorner(10) is built on every bind.
            val options = RequestOptions().transform(MyRoundCorner(10));
            Glide.with(holder.itemView.context).load(itemData.preface).apply(options).into(holder.iconView)
            // The concatenation always yields a String, whatever type name has.
            holder.nameView.text = "" + itemData.name
            // TabItemClickListener ignores clicks unless this tag is a TabEntityItem.
            holder.itemView.tag = itemData
        }
        holder.onItemClickListener = listener;
        // A new click listener is created on every bind, so it always carries the position from
        // the latest bind.
        holder.itemView.setOnClickListener(TabItemClickListener(holder,position))
    }

    override fun onCreateViewHolder(parent:ViewGroup , viewType:Int):TabItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tab_item,parent,false)
        return TabItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class TabItemViewHolder(itemView:View):ItemViewHolder<TabEntityItem>(itemView) {
        var iconView: ImageView = itemView.findViewById<AppCompatImageView>(R.id.icon)
        var nameView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.name)
    }
}
