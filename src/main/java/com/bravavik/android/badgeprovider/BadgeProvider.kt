package com.bravavik.android.badgeprovider

import android.content.Context

/**
 * A launcher's badge: showBadge puts num on the app icon, applyBadge sets it back to none.
 */
interface BadgeProvider {
    fun showBadge(context: Context, num: Int, icon: Int, activity: String)
    fun applyBadge(context: Context, activity: String)
}
