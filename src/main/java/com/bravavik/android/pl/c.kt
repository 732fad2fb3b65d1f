package com.bravavik.android.pl

import android.app.Activity
import androidx.core.app.NotificationManagerCompat

/** Notification permission state, for the daily report. */
object c {
    /** True when the app may post notifications. */
    @JvmStatic
    fun a(activity: Activity): Boolean = NotificationManagerCompat.from(activity).areNotificationsEnabled()
}
