package com.zm.module.wallpaper.component.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zm.module.wallpaper.util.AutoChangeWallpaperHelper
import com.zm.module.wallpaper.util.WallpaperType

/**
 * The auto-change alarm ("changeWallpaper"): sets the library's next wallpaper, keeps the
 * notification up (AutoChangeWallpaperService) and sets the alarm again one cycle later.
 */
class AutoChangeWallpaperReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "changeWallpaper" || AutoChangeWallpaperHelper.isAutoOpen() != true) return
        AutoChangeWallpaperHelper.pickNextWallpaper()?.path?.let {
            AutoChangeWallpaperHelper.setWallpaperFromPath(context, WallpaperType.ALL, it)
        }
        context.startService(Intent(context, AutoChangeWallpaperService::class.java))
        // The same intent and request code as AutoChangeWallpaperHelper's, so cancelAutoChange stops it.
        val next = PendingIntent.getBroadcast(
            context, 0, Intent(context, AutoChangeWallpaperReceiver::class.java).setAction("changeWallpaper"),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val at = System.currentTimeMillis() + (AutoChangeWallpaperHelper.getCycleTime() ?: 60000)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, next)
    }
}
