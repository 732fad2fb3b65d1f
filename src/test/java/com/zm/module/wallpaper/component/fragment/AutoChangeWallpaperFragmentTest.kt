/*
 * Tests the auto-change wallpaper screen and the alarm-driven changes it schedules, and holds
 * top-level helpers shared with this package's tests. Each test resets AutoChangeWallpaperHelper's
 * stored settings and opens the screen through KueRouter inside a BaseActivity. It then toggles
 * the screen, fires the one recorded alarm by hand and reads WallpaperShadow to see which library
 * picture was set. The pictures differ only in size, so the width of the home wallpaper tells
 * which one it was.
 */
package com.zm.module.wallpaper.component.fragment

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.R as AppCompatR
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import com.luck.picture.lib.PictureSelector
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.component.service.AutoChangeWallpaperService
import com.zm.module.wallpaper.data.WallpaperData
import com.zm.module.wallpaper.util.AutoChangeWallpaperHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

val app: Context get() = RuntimeEnvironment.getApplication()

/**
 * Runs every task now due on the main looper, without moving shadow time forward.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** A w x h picture file, as the gallery holds it. */
fun picture(name: String, w: Int, h: Int): File =
    File(app.filesDir, name).also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it) }

/** A fresh install whose user allowed storage: no library, auto-change off, in turn, one minute. */
fun freshHelper() = AutoChangeWallpaperHelper.run {
    // Storage is granted first, because the helper's reset runs with it in place.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    PictureSelector.cancel()
    saveWallpaperList(null)
    setAutoOpen(false)
    setRandomOrder(false)
    // 60000 ms is the one-minute cycle that the KDoc above mentions.
    setCycleTime(60000)
}

/** Opens [path] in the app's screen host, through the router. */
fun open(path: String): Fragment {
    val host = Robolectric.buildActivity(BaseActivity::class.java)
    // The theme has to be set before setup() runs onCreate, which inflates AppCompat views that
    // need an AppCompat theme.
    host.get().setTheme(AppCompatR.style.Theme_AppCompat_Light_NoActionBar)
    host.setup()
    KueRouter.push(path)
    idle()
    // The router adds each screen to the current host's fragment manager, tagged with its path,
    // which is how the fragment is looked up here.
    return KueRouter.context!!.supportFragmentManager.findFragmentByTag(path)!!
}

fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

@RunWith(RobolectricTestRunner::class)
class AutoChangeWallpaperFragmentTest {
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun setUp() = freshHelper()

    /** Turns auto-change on with a library of a 3x1 and a 1x3 picture; the widths the alarms set. */
    private fun switchOnAndFire(random: Boolean, times: Int): List<Int> {
        // A 3x1 picture and a 1x3 picture: a width of 3 means a.png was set, and a width of 1
        // means b.png.
        AutoChangeWallpaperHelper.saveWallpaperList(listOf(WallpaperData(picture("a.png", 3, 1).path), WallpaperData(picture("b.png", 1, 3).path)))
        val screen = open("/module_publish/auto_wallpaper")
        // aw_sort_tow switches to random order before the switch is turned on, so the first change
        // already follows it.
        if (random) screen.click(R.id.aw_sort_tow)
        screen.click(R.id.aw_switch)
        assertTrue(screen.requireView().findViewById<CheckBox>(R.id.aw_switch).isChecked)
        return (1..times).map {
            // single() asserts that exactly one alarm is pending before each fire, so each change
            // replaces the alarm it came from instead of adding another.
            val alarm = alarms.scheduledAlarms.single()
            alarms.fireAlarm(alarm)
            idle()
            // Each change sets the same picture on both the home screen and the lock screen.
            assertEquals(WallpaperShadow.home, WallpaperShadow.lock)
            WallpaperShadow.home!!.width
        }
    }

    @Test
    fun switchOnSchedulesAndTheAlarmSetsTheLibraryInTurn() {
        // In turn means a, b, a: the widths are 3, 1, 3.
        assertEquals(listOf(3, 1, 3), switchOnAndFire(false, 3))
        // the change keeps the "auto-change on" notification up
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        Robolectric.buildService(AutoChangeWallpaperService::class.java, started).create().startCommand(0, 1)
        val notes = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals("自动更换壁纸开启中", shadowOf(notes.single()).contentText)
        // each change sets the next alarm one cycle later
        assertTrue(alarms.scheduledAlarms.single().triggerAtTime > System.currentTimeMillis() + 50000)
    }

    @Test
    fun randomOrderPicksFromTheLibraryOutOfTurn() {
        // Sixteen random changes must use both pictures and must not form the exact alternation 3,
        // 1, 3, 1…, which in-turn order would produce.
        val widths = switchOnAndFire(true, 16)
        assertEquals(setOf(1, 3), widths.toSet())
        assertNotEquals(List(16) { if (it % 2 == 0) 3 else 1 }, widths)
    }

    @Test
    fun switchWithAnEmptyLibraryOpensTheLibraryInstead() {
        // With the library left empty by freshHelper, the switch opens the library screen, tagged
        // with the screen's path plus "/library", with isAutoRecommend set.
        val screen = open("/module_publish/auto_wallpaper")
        screen.click(R.id.aw_switch)
        idle()
        val top = KueRouter.context!!.supportFragmentManager.findFragmentByTag("/module_publish/auto_wallpaper/library")
        assertTrue(top is WallpaperLibraryFragment && top.requireArguments().getBoolean("isAutoRecommend"))
        // The switch stays unchecked and no alarm is scheduled when there is nothing to show.
        assertFalse(screen.requireView().findViewById<CheckBox>(R.id.aw_switch).isChecked)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
