/*
 * Robolectric tests of the ways MainActivity starts. A launcher start goes from the splash to the
 * splash ad and then to the main screen, with the navigation bar hidden only while the ad is up. A
 * JPush "notification opened" broadcast carries a jumpUri that is opened above the main screen. A
 * click routed through SysNotifyReceiver skips the ad. With a saved token, the day's step check
 * runs only when the stored day differs. Every test starts with the "in_all_kaiping" ad slot
 * enabled and ends with all ads disabled.
 */
package com.ys.peaswalk

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import app.SysNotifyReceiver
import cn.jpush.android.service.JPushMessageReceiver
import com.gl.lib_ad.AdManager
import com.ys.module.mine.component.LoginFragment
import com.ys.peaswalk.component.SplashAdFragment
import com.ys.peaswalk.component.SplashFragment
import com.ys.peaswalk.component.YKMainFragment
import com.zm.module.task.component.TaskPageFragment
import com.zm.module.wallpaper.viewmodel.ServerRule
import configs.TokenHelper
import org.junit.After
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystem

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = ServerRule()

    @get:Rule
    val activities = Activities()

    @Before
    fun enableAd() = AdManager.enableAd("in_all_kaiping")

    @After
    fun disableAds() = AdManager.disableAds()

    @Test
    fun launcherShowsTheSplashThenTheAdThenTheMainScreen() {
        // The activity is created and started but not resumed, so the splash can be checked before
        // the ad has any chance to load.
        val controller = activities.build(MainActivity::class.java).create().start()
        val activity = controller.get()
        assertTrue(top(activity) is SplashFragment)
        controller.resume().visible()
        waitFor { top(activity) is SplashAdFragment }
        val ad = activity.findViewById<FrameLayout>(R.id.splash_ad_container)
        assertEquals(1, ad.childCount)
        assertTrue(navigationHidden(activity))
        ad.getChildAt(0).performClick()
        waitFor { top(activity) is YKMainFragment }
        assertFalse(navigationHidden(activity))
    }

    /**
     * The infix `and` binds tighter than `!=`, so this masks the HIDE_NAVIGATION bit first and
     * then compares the result with zero.
     */
    private fun navigationHidden(activity: MainActivity) =
        activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0

    @Test
    fun coldStartFromAPushOpensItsAddressAboveTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        // a route after the ad, a web address after a notification click (no ad), no address
        for ((uri, screen) in listOf("/module_mine/index/login" to LoginFragment::class.java,
            "http://127.0.0.1/h5/x" to TaskPageFragment::class.java, null to YKMainFragment::class.java)) {
            // In the web-address case, a notification click through SysNotifyReceiver comes first,
            // so this start shows no ad. The MainActivity intent that the click starts is then
            // cleared, so the next started intent is the one from the push.
            if (screen == TaskPageFragment::class.java) {
                Robolectric.buildActivity(SysNotifyReceiver::class.java, Intent("CLICK_NOTIFICATION")).setup()
                shadowOf(app).clearNextStartedActivities()
            }
            // With no address the extras are the empty object "{}"; otherwise they are a JSON
            // object whose only key is jumpUri.
            val extras = if (uri == null) "{}" else JSONObject().put("jumpUri", uri).toString()
            // setPackage sends the broadcast to the app's own receiver. Idling the looper lets
            // that receiver run and start MainActivity, and the started intent is then used to
            // build the activity.
            app.sendBroadcast(Intent(JPushMessageReceiver.NOTIFICATION_OPENED).setPackage(app.packageName)
                .putExtra(JPushMessageReceiver.EXTRA_EXTRA, extras))
            shadowOf(Looper.getMainLooper()).idle()
            val controller = activities.build(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            val activity = controller.get()
            // The route and no-address cases show the ad, which has to be clicked away; the
            // notification-click case goes straight to its screen.
            if (screen != TaskPageFragment::class.java) {
                waitFor { top(activity) is SplashAdFragment && activity.findViewById<FrameLayout>(R.id.splash_ad_container).childCount == 1 }
                activity.findViewById<FrameLayout>(R.id.splash_ad_container).getChildAt(0).performClick()
            }
            waitFor { screen.isInstance(top(activity)) }
            assertTrue(activity.supportFragmentManager.fragments.any { it is YKMainFragment })
            // For a web address, the opened TaskPageFragment receives that address as its "url"
            // argument.
            if (uri != null && uri.startsWith("http")) assertEquals(uri, top(activity)!!.requireArguments().getString("url"))
            // Each case's activity is closed before the next pass, so every pass is a cold start.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun notificationClickOpensTheAppWithoutTheAd() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(SysNotifyReceiver::class.java, Intent("CLICK_NOTIFICATION")).setup()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val activity = activities.build(MainActivity::class.java).setup().get()
        // Waiting only until the splash is gone, then asserting the main screen, proves that no ad
        // fragment came in between.
        waitFor { top(activity) !is SplashFragment }
        assertTrue(top(activity) is YKMainFragment)
    }

    @Test
    fun withATokenTheLoginIsCheckedThenTheDaysStepIsAskedOnce() {
        val app = RuntimeEnvironment.getApplication()
        val sp = app.getSharedPreferences("kue_config", 0)
        TokenHelper.setToken(app, "token-1001")
        // Ads are turned off so that the start reaches the main screen without any ad to click.
        AdManager.disableAds()
        // DateUtils reads Robolectric's clock (near 1970): "today" for the app is that clock's day.
        for ((stored, asks) in listOf(System.currentTimeMillis() - 1000 to true, ShadowSystem.currentTimeMillis() to false)) {
            sp.edit().putLong("InitStepSaveTime", stored).commit()
            val controller = activities.build(MainActivity::class.java).setup()
            // When no rewrite is expected, this waits only for the main screen, and the next
            // assertion then checks that the stored value did not change.
            waitFor { top(controller.get()) is YKMainFragment && (!asks || sp.getLong("InitStepSaveTime", 0) != stored) }
            assertEquals(asks, sp.getLong("InitStepSaveTime", 0) != stored)
            controller.pause().stop().destroy()
        }
    }
}
