package com.bravavik.android.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** The system's "display over other apps" (floating window) page for this app. */
object OverlayPermission {
    @JvmStatic
    fun openSettings(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, requestCode)
    }
}
