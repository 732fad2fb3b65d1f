/*
 * Sets a launcher-icon badge count on MIUI and EMUI devices. init stores the app context, activity
 * name, config and icon, and registers a LifecyclerChecker on the process lifecycle. scheduleAlarm
 * may then set a one-shot broadcast to AutoUpdateReceiver that carries a random count. showBadge
 * and applyBadge choose a provider by ROM check on each call. init must run before scheduleAlarm
 * or refresh can act.
 */
package com.bravavik.android.badge

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.bravavik.android.badgetask.BadgeTask
import com.bravavik.android.badgeprovider.BadgeProvider
import com.bravavik.android.badgeprovider.EmuiBadgeProvider
import com.bravavik.android.badgeprovider.MiuiBadgeProvider
import com.zm.sdk_badge.AutoUpdateReceiver
import com.zm.sdk_badge.LifecyclerChecker
import com.zm.sdk_badge.Rom
import com.zm.sdk_badge.bean.BradgeConfig
import java.util.Random

@SuppressLint("StaticFieldLeak")
object BadgeManager : BadgeTask {
    private var TAG = "SDK_BADGE"
    private var appContext: Context? = null
    private var activityName: String = ""
    private var config: BradgeConfig? = null
    private var iconRes: Int = 0

    // Only one alarm is scheduled per process
    private var canSchedule: Boolean = true
    fun init(context: Context, actvivity: String, bradgeConfig: BradgeConfig, notifyIcon: Int) {
        this.activityName = actvivity
        this.appContext = context.applicationContext
        this.iconRes = notifyIcon
        this.config = bradgeConfig
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecyclerChecker(this))
    }

    fun showBadge(context: Context, num: Int, icon: Int, activity: String) {
        // Counts of zero or below show nothing.
        if (num < 1) return
        createBadgeProvider()?.showBadge(context, num, icon, activity)
    }

    /**
     * A new provider is built on every call. MIUI is checked before EMUI, and any other ROM gets
     * null, so callers skip the badge.
     */
    private fun createBadgeProvider(): BadgeProvider? {
        return if (Rom.isMiui())
            MiuiBadgeProvider()
        else if (Rom.isEmui()) EmuiBadgeProvider()
        else {
            Log.i(TAG, "unsupport badge")
            null
        }
    }

    override fun scheduleAlarm() {
        val config = config ?: return
        // After one alarm is set this flag stays false for the life of the process, so later calls
        // return here.
        if (!canSchedule) return
        val count = randomCount()
        if (count < 1) return
        val lim = config.rate
        // rate is a chance out of 1000
        if (Random().nextInt(1000) > lim) {
            return
        }
        val alarmManager = appContext?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // delay is in minutes, so a delay of 5 fires 300000 ms after the current elapsed time
        // since boot.
        val triggerAtTime = SystemClock.elapsedRealtime() + config.delay * 60 * 1000
        val intent = Intent(appContext, AutoUpdateReceiver::class.java)
        intent.putExtra("BRADGE_NUM", count)
        intent.putExtra("BRADGE_ICON", iconRes)
        intent.putExtra("BRADGE_ACTIVITY", activityName)
        alarmManager.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            triggerAtTime,
            // Immutable for Android 12 and later; updated so an earlier intent's extras are replaced.
            PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        )
        canSchedule = false
    }

    override fun refresh() {
        applyBadge(appContext!!)
    }

    /**
     * Returns min plus a draw below max minus min, so min 1 and max 10 gives 1 through 9. It
     * returns 0 when config is missing or max is not above min, and scheduleAlarm treats 0 as a
     * skip.
     */
    fun randomCount(): Int {
        val config = config ?: return 0
        val span = (config.max - config.min)
        if (span < 1) return 0
        return config.min + (java.util.Random().nextInt(span))
    }

    fun applyBadge(context: Context) {
        val provider = createBadgeProvider()
        provider?.applyBadge(context, activityName)
    }
}
