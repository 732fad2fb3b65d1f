/*
 * Checks what MainActivity does when it is already on the main screen and receives a new intent
 * with a "push" route. It shows the splash ad again, and after the ad is clicked it opens the
 * pushed page above the main screen.
 */
package com.ys.peaswalk

import android.content.Intent
import android.widget.FrameLayout
import com.gl.lib_ad.AdManager
import com.ys.module.mine.component.LoginFragment
import com.ys.peaswalk.component.SplashAdFragment
import com.ys.peaswalk.component.YKMainFragment
import com.zm.module.wallpaper.viewmodel.ServerRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = ServerRule()

    @get:Rule
    val activities = Activities()

    @Test
    fun broughtBackWithAPushItShowsTheAdAgainThenOpensThePushedPage() {
        val controller = activities.build(MainActivity::class.java).setup()
        val activity = controller.get()
        waitFor { top(activity) is YKMainFragment }
        // The ad slot is enabled only after the first start has reached the main screen, so only
        // the start from the new intent shows the ad.
        AdManager.enableAd("in_all_kaiping")
        try {
            controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("push", "/module_mine/index/login"))
            // The ad counts as shown once its container holds exactly one child view; clicking
            // that view ends the ad.
            waitFor { top(activity) is SplashAdFragment && activity.findViewById<FrameLayout>(R.id.splash_ad_container).childCount == 1 }
            activity.findViewById<FrameLayout>(R.id.splash_ad_container).getChildAt(0).performClick()
            waitFor { top(activity) is LoginFragment }
            // The main screen stays in the fragment manager underneath the pushed login page.
            assertTrue(activity.supportFragmentManager.fragments.any { it is YKMainFragment })
        } finally {
            // Runs in finally so that a failed assertion does not leave the ad slot enabled for
            // later tests.
            AdManager.disableAds()
        }
    }
}
