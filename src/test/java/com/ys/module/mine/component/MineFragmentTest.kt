package com.ys.module.mine.component

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gl.lib_ad.AdManager
import com.ys.module.mine.R
import com.ys.peaswalk.Activities
import com.ys.peaswalk.top
import com.ys.peaswalk.waitFor
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.module.wallpaper.viewmodel.ServerRule
import com.zm.module.task.component.TaskPageFragment
import configs.Constants
import configs.H5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @get:Rule
    val activities = Activities()

    private val activity by lazy {
        activities.build(BaseActivity::class.java).also { it.get().setTheme(com.ys.peaswalk.R.style.AppShellTheme) }.setup().get()
    }

    private fun show(): MineFragment {
        activity
        KueRouter.push("/module_mine/index")
        KueRouter.mLastClickTime = 0
        waitFor { top(activity) is MineFragment && top(activity)!!.view != null }
        return top(activity) as MineFragment
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @After
    fun tearDown() {
        Constants.DYNC_REVIEW_STATE = false
        AdManager.disableAds()
    }

    @Test
    fun showsTheServersUserAndCoinsAndItsButtonsOpenTheirScreens() {
        val mine = show()
        waitFor { text(R.id.txt_username) == "豆豆1001" && text(R.id.txt_current_coin) == "1200" }
        assertEquals("0.12", text(R.id.txt_current_money))
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.recycler_mine).adapter!!.itemCount)

        activity.findViewById<View>(R.id.image_head_image).performClick()
        waitFor { top(activity) is LoginFragment && top(activity)!!.view != null }
        activity.findViewById<View>(R.id.btn_do_login).performClick()
        waitFor { top(activity) === mine && text(R.id.invitation_code) == "邀请码：PW1001" }
        activity.findViewById<View>(R.id.btn_copy).performClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("PW1001", clip.getItemAt(0).text)

        activity.findViewById<View>(R.id.txt_current_coin).performClick()
        waitFor { top(activity) is TaskPageFragment }
        assertEquals(H5.REFECT_URL, top(activity)!!.requireArguments().getString("url"))
        activity.onBackPressed()
        waitFor { top(activity) === mine }

        activity.findViewById<View>(R.id.image_head_image).performClick()
        waitFor { top(activity) is MyCenterFragment && top(activity)!!.view?.findViewById<TextView>(R.id.txt_center_name)?.text == "豆豆1001" }
    }

    @Test
    fun reviewStateHidesTheCoinsAndTheAdShowsOnTheFirstTwoVisitsOnly() {
        Constants.DYNC_REVIEW_STATE = true
        show()
        waitFor { text(R.id.txt_username) == "豆豆1001" }
        for (id in listOf(R.id.txt_current_coin, R.id.txt_current_money, R.id.btn_login))
            assertEquals(View.GONE, activity.findViewById<View>(id).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btn_copy).visibility)

        Constants.DYNC_REVIEW_STATE = false
        AdManager.enableAd("in_mine_dialog")
        val mine = show()
        val ad = mine.requireView().findViewById<FrameLayout>(R.id.frame_ad)
        val shown = (1..3).map {
            val n = ad.childCount
            ad.removeAllViews()
            KueRouter.mLastClickTime = 0
            activity.supportFragmentManager.beginTransaction().hide(mine).commitNow()
            activity.supportFragmentManager.beginTransaction().show(mine).commitNow()
            n
        }
        assertEquals(listOf(1, 1, 0), shown)
    }
}
