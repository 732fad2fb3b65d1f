/*
 * Drives the main screen's bottom tabs, back handling and buttons inside a full MainActivity. The
 * activity and the main fragment are created lazily on first use. tap clicks a view by id and then
 * drains the looper once. shown lists the classes of the visible tab fragments. The tests cover
 * switching tabs, the two-press exit, the auto-wallpaper button, and which tab MyReceiver's
 * broadcast selects depending on the NEWCOMER preference.
 */
package com.ys.peaswalk.component

import android.content.Intent
import android.view.View
import com.ys.module.mine.component.MineFragment
import com.ys.peaswalk.Activities
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.R
import com.ys.peaswalk.top
import com.ys.peaswalk.waitFor
import com.zm.module.wallpaper.component.MyReceiver
import com.zm.module.wallpaper.component.fragment.AutoChangeWallpaperFragment
import com.zm.module.wallpaper.component.fragment.WallPaperFragment
import com.zm.module.wallpaper.viewmodel.ServerRule
import com.zm.sport_zy.fragment.v2.FoodRecordFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class YKMainFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @get:Rule
    val activities = Activities()

    /**
     * Being lazy, the activity is built inside the test body, after the rules have been applied,
     * and not when the test instance is constructed.
     */
    private val activity by lazy { activities.build(MainActivity::class.java).setup().get() }
    /**
     * The first access waits up to ten seconds for the main screen to reach the top, and later
     * accesses reuse that fragment.
     */
    private val main by lazy {
        waitFor { top(activity) is YKMainFragment }
        top(activity) as YKMainFragment
    }

    private fun tap(id: Int) {
        // Touching main first makes sure the main screen exists before the view id is looked up.
        main
        activity.findViewById<View>(id).performClick()
        // waitFor with an always-true condition idles the main looper once and returns.
        waitFor { true }
    }

    private fun shown() = main.fragmentList.filter { it.isVisible }.map { it.javaClass }

    @Test
    fun tabsSwitchKeepingTheirStateAndBackAsksOnceThenGoesHome() {
        // The wallpaper tab's view is saved here, and the assertSame below proves the view was not
        // rebuilt when switching back to that tab.
        val wallpaperView = main.fragmentList[0].view
        tap(R.id.navigation_1)
        assertEquals(listOf(FoodRecordFragment::class.java), shown())
        tap(R.id.navigation_2)
        assertEquals(listOf(MineFragment::class.java), shown())
        tap(R.id.navigation_0)
        assertEquals(listOf(WallPaperFragment::class.java), shown())
        assertSame(wallpaperView, main.fragmentList[0].view)

        // The first back press only shows the toast; the second starts an intent with the home
        // category.
        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun autoWallpaperButtonOpensItsPage() {
        tap(R.id.auto_wallpaper)
        assertTrue(top(activity) is AutoChangeWallpaperFragment)
    }

    @Test
    fun notificationButtonBroadcastOpensTheAppOnTheTabItNames() {
        val app = RuntimeEnvironment.getApplication()
        val sp = app.getSharedPreferences("kue_config", 0)
        tap(R.id.navigation_2)
        // The broadcast is sent only after the NEWCOMER key exists in kue_config, since the tab it
        // opens depends on that value.
        waitFor { sp.contains("NEWCOMER") }
        MyReceiver().onReceive(app, Intent())
        waitFor { true }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The broadcast moves the screen away from the mine tab. It shows the wallpaper tab with
        // the stored value, and the food record tab once NEWCOMER is false.
        assertEquals(listOf(WallPaperFragment::class.java), shown())
        sp.edit().putBoolean("NEWCOMER", false).commit()
        MyReceiver().onReceive(app, Intent())
        waitFor { true }
        assertEquals(listOf(FoodRecordFragment::class.java), shown())
    }
}
