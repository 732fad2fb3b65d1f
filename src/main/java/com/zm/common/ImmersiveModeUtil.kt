package com.zm.common

import android.app.Activity
import android.os.Build
import android.view.View

object ImmersiveModeUtil {
    /** [dark] true gives dark status bar icons and text (for a light bar), false light ones. */
    fun setStatusBarDarkMode(activity: Activity?, dark: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity?.window?.decorView ?: return
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decor.systemUiVisibility = if (dark) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }
}
