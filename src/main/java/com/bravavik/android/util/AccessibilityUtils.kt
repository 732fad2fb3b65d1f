package com.bravavik.android.util

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings

/** The app's accessibility services: whether one is on ([isServiceEnabled]) and the system page that turns it on ([openSettings]). */
object AccessibilityUtils {
    /** True when accessibility is on and [service] of this app is among the enabled services. */
    fun isServiceEnabled(service: Class<out AccessibilityService>, context: Context): Boolean {
        val cr = context.contentResolver
        if (Settings.Secure.getInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) return false
        val enabled = Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
        val name = ComponentName(context, service)
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == name }
    }

    /** Opens the system's accessibility settings. */
    fun openSettings(activity: Activity) = activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
}
