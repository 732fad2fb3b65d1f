package com.zm.module.wallpaper.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens the system pages where the user grants what a lock-screen wallpaper needs. */
object SettingPermissionUtils {

    /** The app's other permissions (show on lock screen, open pages from the background): MIUI's permission editor, else the app's details page. */
    fun openPermissionEditor(activity: Activity) = open(
        activity, Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", activity.packageName)
    )

    /** Auto-start: MIUI's auto-start manager, else the app's details page. */
    fun openAutoStart(activity: Activity) = open(
        activity, Intent().setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
    )

    private fun open(activity: Activity, intent: Intent) {
        val page = if (activity.packageManager.resolveActivity(intent, 0) != null) intent
        else Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(page)
    }
}
