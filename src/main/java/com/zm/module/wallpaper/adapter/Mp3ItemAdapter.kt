/*
 * Shows a list of MediaBean audio rows, each with a play or pause icon and a set-ring button.
 * Binding stores each row's item in the view tags, and the click handlers read the item back from
 * the tag. On a click, a handler updates selectedId and the positions, tells the listener, then
 * redraws the previous and current rows. selectedId alone decides which row shows the pause icon.
 */
package com.zm.module.wallpaper.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zm.common.adapter.ItemViewHolder
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.data.MediaBean

class Mp3ItemAdapter(val data: List<MediaBean>) :
    RecyclerView.Adapter<Mp3ItemAdapter.MP3ItemViewHolder>() {
    /**
     * Overwritten on every bind, so it holds only the most recently bound item; the click handlers
     * use the view tag instead.
     */
    lateinit var itemData: MediaBean
    var listener:Mp3ClickListener<MediaBean>? = null
    /**
     * Position of the last clicked row. lastPosition keeps the one before it so both rows can be
     * redrawn; starting at 0 means the first click also refreshes row 0.
     */
    var selectedPosition:Int = 0
    var lastPosition:Int = 0
    // id of the item currently playing, -1 when none
    var selectedId:Long = -1
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder:MP3ItemViewHolder , position:Int) {
        itemData = data[position]
        if(itemData!=null) {
            holder.nameView.text = itemData.title
            holder.hitView.text = ""+itemData.hit
            holder.durationView.text = itemData.duration
            holder.itemView.tag = itemData
            holder.setRingView.tag = itemData
            // For example, with selectedId 5 only the row whose id is 5 gets the pause icon, and
            // every other row shows play.
            if(itemData.id==selectedId){
                holder.playView.setImageResource(R.drawable.icon_mp3_pause)
            }else{
                holder.playView.setImageResource(R.drawable.icon_mp3_play)
            }
        }
        holder.itemView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v:View) {
                val tag = v.tag
                if(tag is MediaBean){
                    val itemData = v.tag as MediaBean
                    // Toggle: clicking the playing row resets selectedId to -1, so all rows show
                    // play. Clicking any other row makes it the single paused row.
                    if(itemData.id==selectedId){
                        selectedId = -1
                    }else{
                        selectedId = itemData.id
                    }
                    lastPosition = selectedPosition
                    // The position passed here is the one captured when this row was bound, and
                    // the listener runs before selectedPosition changes.
                    listener?.onMP3Click(itemData,v,position,false)
                    selectedPosition = position;
                    // Rebinding both rows swaps their icons. When the same row is clicked twice,
                    // both calls refresh that one row.
                    notifyItemChanged(lastPosition)
                    notifyItemChanged(selectedPosition)
                }
            }

        })
        holder.setRingView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v:View) {
                val tag = v.tag
                if(tag is MediaBean){
                    val itemData = v.tag as MediaBean
                    // Tells the listener with needStop true, then clears selectedId so no row
                    // shows pause, then asks for the ring to be set.
                    listener?.onMP3Click(itemData,v,position,true)
                    selectedId = -1
                    lastPosition = selectedPosition
                    listener?.onSetMp3ToRing(itemData,v,position)
                    selectedPosition = position;
                    notifyItemChanged(lastPosition)
                    notifyItemChanged(selectedPosition)
                }
            }

        })
    }

    override fun onCreateViewHolder(parent:ViewGroup , viewType:Int):MP3ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mp3_item,parent,false)
        return MP3ItemViewHolder(view)
    }

    class MP3ItemViewHolder(itemView:View):ItemViewHolder<MediaBean>(itemView) {
         var nameView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.name)
         var durationView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.duration)
         var hitView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.hit)
         var setRingView: ImageView = itemView.findViewById<AppCompatImageView>(R.id.set_ring)
         var playView: ImageView = itemView.findViewById<AppCompatImageView>(R.id.play)


    }
    /**
     * needStop is true only from the set-ring button.
     */
    interface Mp3ClickListener<T>{
        fun onMP3Click(item:T?, view:View, position:Int, needStop:Boolean);
        fun onSetMp3ToRing(item:T?, view:View, position:Int);
    }
}
