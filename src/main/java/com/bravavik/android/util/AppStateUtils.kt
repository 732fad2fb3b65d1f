package com.bravavik.android.util

import android.app.ActivityManager
import android.content.Context

/** Whether the app is in the foreground. */
object AppStateUtils {
    /** True when this app's process is the one the user sees. */
    @JvmStatic
    fun isForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses.orEmpty().any {
            it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
}
