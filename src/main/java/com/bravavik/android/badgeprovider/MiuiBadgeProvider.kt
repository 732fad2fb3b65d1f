package com.bravavik.android.badgeprovider

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * MIUI counts a notification's message count on the icon: the badge is a notification, cleared by
 * cancelling it.
 */
class MiuiBadgeProvider : BadgeProvider {
    override fun showBadge(context: Context, num: Int, icon: Int, activity: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "badge", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = Intent().setClassName(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(icon)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setContentIntent(PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .setNumber(num)
            .setAutoCancel(true)
            .build()
        try {
            val extra = notification.javaClass.getDeclaredField("extraNotification").get(notification)
            extra.javaClass.getDeclaredMethod("setMessageCount", Int::class.javaPrimitiveType).invoke(extra, num)
        } catch (e: Exception) {
            // Not a MIUI framework: the notification's number stands.
        }
        manager.notify(NOTIFY_ID, notification)
    }

    override fun applyBadge(context: Context, activity: String) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFY_ID)
    }

    private companion object {
        const val CHANNEL = "sdk_badge"
        const val NOTIFY_ID = 0x0BAD
    }
}
