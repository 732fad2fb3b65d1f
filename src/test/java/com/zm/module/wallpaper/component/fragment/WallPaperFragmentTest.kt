/*
 * Tests the wallpaper home fragment as the main screen shows it. The fragment is reached through
 * KueRouter inside a BaseActivity that Robolectric builds. openHome records each activity it sets
 * up in opened, and closeHomes, run after every test, destroys them. waitFor advances the main
 * looper's clock in steps, so that delayed posts and server replies arriving from other threads
 * get delivered. The tests cover the tab strip, the newcomer dialog depending on whether task 59
 * is claimed, a popup with sound sent by the server, and page fragments leaving with their screen.
 */
package com.zm.module.wallpaper.component.fragment

import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.wallpaper.operate.OperateDialog
import com.zm.module.wallpaper.util.RingUtils
import com.zm.module.wallpaper.viewmodel.ServerRule
import component.NewcomerDialog
import configs.API
import configs.getHttp
import configs.getSp
import kotlinx.android.synthetic.main.fragment_wallpaper.tabs
import kotlinx.android.synthetic.main.fragment_wallpaper.viewpager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

/**
 * Holds every controller openHome set up. Being top-level, it outlives a single test, so
 * closeHomes must empty it or a later test would destroy activities again.
 */
private val opened = ArrayList<ActivityController<BaseActivity>>()

/** Runs the main looper, its clock going on [step] ms a turn, until [ok] holds (at most 10 s of real time). */
fun waitFor(step: Long = 100, ok: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!ok()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        // idleFor moves only the simulated clock by step ms and runs what falls due. With the
        // default 100, a post delayed by 3 s runs after about 30 turns. The real sleep gives
        // network threads time to hand their replies over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
        Thread.sleep(5)
    }
}

/** The wallpaper tab routed into a new screen, as the main screen shows it. */
fun openHome(): WallPaperFragment {
    val c = Robolectric.buildActivity(BaseActivity::class.java)
    // The theme is set before setup() runs onCreate, because AppCompat widgets inflated under a
    // non-AppCompat theme fail.
    c.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
    opened += c.setup()
    KueRouter.push("/module_wallpaper/index")
    // The router's fragment transaction only commits once the main looper runs. The route string
    // doubles as the fragment tag looked up next.
    shadowOf(Looper.getMainLooper()).idle()
    return c.get().supportFragmentManager.findFragmentByTag("/module_wallpaper/index") as WallPaperFragment
}

/** Closes the screens a test opened, so their dialogs leave the shared dialog pool. */
fun closeHomes() {
    // Each screen goes through pause, stop and destroy in lifecycle order. The idle afterwards
    // runs anything those callbacks posted.
    opened.forEach { it.pause().stop().destroy() }
    opened.clear()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Posts id 59 to API.FINISH_TASK with synch = true, the form HttpTest reads a direct result from.
 * Tests call it before openHome so the screen loads with the task already claimed.
 */
fun claimNewcomerTask() = getHttp(Kue.kue).post { url = API.FINISH_TASK; data = mapOf("id" to 59); synch = true }

@RunWith(RobolectricTestRunner::class)
class WallPaperFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @After
    fun close() = closeHomes()

    @Test
    fun showsTheThreeTabs() {
        val home = openHome()
        // The tab strip's children, read in order as TextViews, must be exactly these three
        // titles, matching an adapter of three pages.
        assertEquals(listOf("视频", "图片", "铃声"), (0 until home.tabs.childCount).map { (home.tabs.getChildAt(it) as TextView).text })
        assertEquals(3, home.viewpager.adapter!!.count)
        home.tabs.getChildAt(2).performClick()
        assertEquals(2, home.viewpager.currentItem)
        // A click on index 2 must log an hp_ty event under the MobclickAgent tag with p0=3, one
        // more than the page index.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").any { it.msg == "event hp_ty {p0=3}" })
    }

    @Test
    fun newcomerDialogOnlyWhileTask59IsUnclaimed() {
        var home = openHome()
        waitFor { home.parentFragmentManager.findFragmentByTag("newcomer") != null }
        val dialog = home.parentFragmentManager.findFragmentByTag("newcomer") as NewcomerDialog
        assertEquals("88", dialog.coin)
        assertTrue(dialog.entrance)
        // The first screen is destroyed before the claim, so the second screen starts without the
        // earlier dialog.
        closeHomes()

        claimNewcomerTask()
        home = openHome()
        // Waits until the NEWCOMER preference, read with default true, turns false. Three more
        // seconds of looper time then let any delayed show run before the absence is checked.
        waitFor { !getSp(Kue.kue).getBoolean("NEWCOMER", true) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(home.parentFragmentManager.findFragmentByTag("newcomer"))
    }

    @Test
    fun aStrategyFromTheServerShowsThePopup() {
        // The previous test shows the newcomer dialog only while task 59 is unclaimed. Claiming it
        // here keeps that dialog out of this test.
        claimNewcomerTask()
        // Every data source the shadow player opens reports a 30000 ms duration and a preparation
        // delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30000, 0) }
        // the phone's notification sound, which the popup plays
        val sound = File(app.filesDir, "ding.ogg").apply { writeBytes(ByteArray(64)) }
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, Uri.fromFile(sound))
        val home = openHome()
        // The popup sits in the fragment's child manager under tag operate7. The 7 is the strategy
        // id asserted next.
        waitFor { home.childFragmentManager.findFragmentByTag("operate7") != null }
        val popup = home.childFragmentManager.findFragmentByTag("operate7") as OperateDialog
        assertEquals(7, popup.operateEntity!!.strategy_id)
        assertTrue(popup.dialog!!.isShowing)
        // the back key closes it and its sound
        val ring = RingUtils::class.java.getDeclaredField("ring").apply { isAccessible = true }
        assertNotNull(ring.get(null))
        popup.dialog!!.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ring.get(null))
    }

    @Test
    fun thePagesGoWithTheirScreen() {
        val home = openHome()
        // Waits until every page the fragment exposes as fragments is added. Removing the fragment
        // with commitNow then happens synchronously, and afterwards the activity's manager must
        // hold no ItemFragment.
        waitFor { home.fragments.all { it.isAdded } }
        val screens = home.parentFragmentManager
        screens.beginTransaction().remove(home).commitNow()
        assertTrue(screens.fragments.none { it is ItemFragment })
    }
}
