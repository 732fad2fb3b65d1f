package app

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Opened by a click on the app's system notification (AutoChangeWallpaperHelper.createNotification,
 * action "CLICK_NOTIFICATION"): leaves the page the click leads to for the splash and opens the app.
 */
class SysNotifyReceiver : Activity() {
    companion object {
        private var pendingPath = ""

        /** The page a notification click left, read once: the splash skips the ad when it is set. */
        @JvmStatic
        fun getPendingPath(): String = pendingPath.also { pendingPath = "" }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent?.action == "CLICK_NOTIFICATION") pendingPath = "/module_publish/auto_wallpaper"
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        finish()
    }
}
