package com.bravavik.android.badge

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.zm.sdk_badge.bean.BradgeConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class BadgeManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val activity = "com.ys.peaswalk.MainActivity"
    private val icon = android.R.drawable.star_on

    /** The EMUI launcher's badge settings, as the phone would have them. */
    class Launcher : ContentProvider() {
        val calls = mutableListOf<Bundle>()
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
            if (method == "change_badge") calls.add(extras!!)
            return null
        }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun rom(miui: String, emui: String) {
        ShadowSystemProperties.override("ro.miui.ui.version.name", miui)
        ShadowSystemProperties.override("ro.build.version.emui", emui)
    }

    @Test
    fun badgeIsShownOnMiuiAndEmuiOnly() {
        BadgeManager.init(app, activity, BradgeConfig(1000, 1, 3, 4), icon)
        rom("", "")
        BadgeManager.showBadge(app, 5, icon, activity)
        assertEquals(0, notifications.size())

        rom("V12", "")
        BadgeManager.showBadge(app, 5, icon, activity)
        assertEquals(5, notifications.allNotifications.single().number)
        BadgeManager.refresh()
        assertEquals(0, notifications.size())

        val launcher = Robolectric.buildContentProvider(Launcher::class.java)
            .create("com.huawei.android.launcher.settings").get()
        rom("", "EmotionUI_10.0")
        BadgeManager.showBadge(app, 7, icon, activity)
        BadgeManager.refresh()
        assertEquals(listOf(7, 0), launcher.calls.map { it.getInt("badgenumber") })
        assertEquals(activity, launcher.calls[0].getString("class"))
        assertEquals(0, notifications.size())
    }

    @Test
    fun alarmArmedInTheBackgroundFiresTheReceiverOncePerProcess() {
        rom("V12", "")
        BadgeManager.init(app, activity, BradgeConfig(1000, 1, 3, 4), icon)
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)

        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, notifications.allNotifications.single().number)

        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertEquals(0, alarms.scheduledAlarms.size)
        assertEquals(0, notifications.size())
    }
}
