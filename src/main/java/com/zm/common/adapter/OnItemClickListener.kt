/*
 * Callback for a clicked list row, given its item (nullable), the view and position.
 */
package com.zm.common.adapter

import android.view.View

interface OnItemClickListener<T> {
    fun onItemClick(item: T?, view: View, position: Int)
}
