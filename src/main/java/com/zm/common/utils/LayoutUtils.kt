package com.zm.common.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

object LayoutUtils {
    /** Clips [view] to its bounds with rounded corners of [radius] px. */
    fun setClipViewCornerRadius(view: View, radius: Int) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) =
                outline.setRoundRect(0, 0, v.width, v.height, radius.toFloat())
        }
        view.clipToOutline = true
    }
}
