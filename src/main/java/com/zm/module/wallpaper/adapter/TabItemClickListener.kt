/*
 * Forwards a row click to the holder's onItemClickListener, read at click time, with the tagged
 * TabEntityItem and bind-time position. It does nothing when the tag differs or no listener is
 * set.
 */
package com.zm.module.wallpaper.adapter

import android.view.View
import com.zm.module.wallpaper.data.TabEntityItem

class TabItemClickListener(private val holder: TabItemAdapter.TabItemViewHolder,private val position: Int):
    View.OnClickListener {

    override fun onClick(v:View) {
        val tag = v.tag
        if(tag is TabEntityItem){
            val listener = holder.onItemClickListener
            if(listener!=null){
                val item = v.tag as TabEntityItem
                listener.onItemClick(item,holder.itemView,position)
            }
        }
    }

}
