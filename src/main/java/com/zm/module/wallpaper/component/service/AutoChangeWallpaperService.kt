/*
 * Each start posts the helper's notification under one fixed id, so repeated starts replace it
 * instead of stacking. START_NOT_STICKY means the system does not restart the service after
 * killing it.
 */
package com.zm.module.wallpaper.component.service

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.zm.module.wallpaper.util.AutoChangeWallpaperHelper

/** Shows the "auto-change on" notification while auto-change runs; stopping it removes the notification. */
class AutoChangeWallpaperService : Service() {
    private val notifications get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the helper returns no notification, nothing is posted.
        AutoChangeWallpaperHelper.createNotification(this)?.let { notifications.notify(ID, it) }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        notifications.cancel(ID)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val ID = 1001
    }
}
