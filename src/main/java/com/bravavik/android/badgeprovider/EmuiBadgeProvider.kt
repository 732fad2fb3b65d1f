package com.bravavik.android.badgeprovider

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log

/**
 * The EMUI launcher takes the badge number for an activity through its settings provider; 0 clears it.
 */
class EmuiBadgeProvider : BadgeProvider {
    override fun showBadge(context: Context, num: Int, icon: Int, activity: String) = change(context, activity, num)

    override fun applyBadge(context: Context, activity: String) = change(context, activity, 0)

    private fun change(context: Context, activity: String, num: Int) {
        val extras = Bundle().apply {
            putString("package", context.packageName)
            putString("class", activity)
            putInt("badgenumber", num)
        }
        try {
            context.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extras)
        } catch (e: Exception) {
            Log.i("SDK_BADGE", "emui badge failed: $e")
        }
    }
}
