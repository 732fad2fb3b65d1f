package com.bravavik.android.util

import android.app.Activity
import androidx.core.app.NotificationManagerCompat

/** Notification permission state, for the daily report. */
object NotificationUtils {
    /** True when the app may post notifications. */
    @JvmStatic
    fun areNotificationsEnabled(activity: Activity): Boolean = NotificationManagerCompat.from(activity).areNotificationsEnabled()
}
