package com.bravavik.android.badge

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.ys.peaswalk.Activities
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.component.YKMainFragment
import com.ys.peaswalk.top
import com.ys.peaswalk.waitFor
import com.zm.module.wallpaper.viewmodel.ServerRule
import com.zm.module.wallpaper.viewmodel.editedData
import com.zm.sdk_badge.AutoUpdateReceiver
import com.zm.sdk_badge.bean.BradgeConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BadgeManagerTest {
    /** The server's start-up config with a badge rate of 1000: every draw passes. */
    @get:Rule
    val rule = ServerRule(editedData { it.replace("\"rate\":300", "\"rate\":1000") })

    @get:Rule
    val activities = Activities()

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
    fun goingToTheBackgroundArmsTheAlarmOnceAndComingBackClearsTheBadge() {
        rom("V12", "")
        // the alarm an earlier version of the app left, with its own count
        PendingIntent.getBroadcast(app, 0, Intent(app, AutoUpdateReceiver::class.java).putExtra("BRADGE_NUM", 99)
            .putExtra("BRADGE_ICON", icon).putExtra("BRADGE_ACTIVITY", activity), 0)
        // Android creates the manifest's providers as the process starts, Robolectric when first asked
        app.contentResolver.acquireContentProviderClient("com.ys.peaswalk.lifecycle-process")!!.close()
        val controller = activities.build(MainActivity::class.java).setup()
        waitFor { top(controller.get()) is YKMainFragment }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val background = {
            controller.pause().stop()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        background()
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AutoUpdateReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.single().number in 1..8)

        controller.start().resume()
        assertEquals(0, notifications.size())
        background()
        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
