package com.zm.sdk_badge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bravavik.android.badge.BadgeManager

/**
 * Fired by the badge alarm: shows the badge the alarm carries.
 */
class AutoUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        BadgeManager.showBadge(
            context,
            intent.getIntExtra("BRADGE_NUM", 0),
            intent.getIntExtra("BRADGE_ICON", 0),
            intent.getStringExtra("BRADGE_ACTIVITY") ?: ""
        )
    }
}
