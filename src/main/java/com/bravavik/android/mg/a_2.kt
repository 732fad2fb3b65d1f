package com.bravavik.android.mg

import android.app.ActivityManager
import android.content.Context

/** Whether the app is in the foreground. */
class a_2 {
    companion object a {
        /** True when this app's process is the one the user sees. */
        @JvmStatic
        fun a(context: Context): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return am.runningAppProcesses.orEmpty().any {
                it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
    }
}
