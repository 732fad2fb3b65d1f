package com.bravavik.android.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** The app's one permission check: whether the context holds every permission of a group. */
class PermissionHelper private constructor() {
    companion object {
        @JvmStatic
        val instance by lazy { PermissionHelper() }
    }

    fun hasPermission(context: Context?, permissions: Array<String>): Boolean = context != null &&
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun readCalendarPermission() = arrayOf(Manifest.permission.READ_CALENDAR)

    fun writeCalendarPermission() = arrayOf(Manifest.permission.WRITE_CALENDAR)

    fun callPhonePermission() = arrayOf(Manifest.permission.CALL_PHONE)
}
