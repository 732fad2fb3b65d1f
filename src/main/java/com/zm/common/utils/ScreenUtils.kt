package com.zm.common.utils

import android.content.res.Resources

/** Screen size and dp conversion from the display metrics. */
class ScreenUtils {
    companion object {
        fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

        fun dpToPxInt(dp: Float): Int = (dpToPx(dp) + 0.5f).toInt()

        fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
    }
}
