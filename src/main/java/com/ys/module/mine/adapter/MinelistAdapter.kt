/*
 * Shows one row per menu entry from the list given at construction. Rows are read by position, so
 * the list must not change without notifying the adapter.
 */
package com.ys.module.mine.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ys.module.mine.R
import com.ys.module.mine.model.MinelistEntity
import com.zm.common.adapter.ItemViewHolder
import com.zm.common.router.KueRouter

/** The Mine menu: a row per entry, opening its route when tapped. */
class MinelistAdapter(private val list: List<MinelistEntity>, private val router: KueRouter) :
    RecyclerView.Adapter<ItemViewHolder<MinelistEntity>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder<MinelistEntity>(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_list, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder<MinelistEntity>, position: Int) {
        val item = list[position]
        holder.itemView.findViewById<TextView>(R.id.txt_menu_title).text = item.title
        // A new listener is set on each bind, so a recycled row always opens its current entry's
        // route with that entry's params.
        holder.itemView.setOnClickListener { router.push(item.path, item.params) }
    }

    override fun getItemCount() = list.size
}
