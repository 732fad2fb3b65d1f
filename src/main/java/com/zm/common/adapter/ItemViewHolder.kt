package com.zm.common.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row that hands its clicks to [onItemClickListener]. */
open class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var onItemClickListener: OnItemClickListener<T>? = null
}
