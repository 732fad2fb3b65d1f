/*
 * Hosts a three-tab bottom navigation screen that keeps one instance of each child fragment and
 * shows or hides them in a child container instead of recreating them. onActivityCreated puts the
 * first tab in the container and registers the listener, then onNavigationItemSelected maps menu
 * ids to list indices and hands them to switchFragment, with lastfragment tracking the tab on
 * screen. When first visible it reports events, including a report sent once per day of the year,
 * guarded by a stored flag. Every back press is consumed by this fragment.
 */
package com.ys.peaswalk.component

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bravavik.android.prefkeys.EventReporter
import com.bravavik.android.util.NotificationUtils
import com.bravavik.android.util.WidgetUtils
import com.tencent.bugly.beta.Beta
import com.ys.module.mine.component.MineFragment
import com.ys.peaswalk.R
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.wallpaper.component.fragment.WallPaperFragment
import com.zm.sport_zy.fragment.v2.FoodRecordFragment

import configs.getSp

import kotlinx.android.synthetic.main.yk_main_fragment.*

import java.util.Calendar

@Route(path = "/app/zy_index")
class YKMainFragment :
        BaseFragment(), BottomNavigationView.OnNavigationItemSelectedListener {


    /**
     * List order defines the tab indices: 0, 1 and 2 match navigation_0, navigation_1 and
     * navigation_2. The instances are created once with this fragment and reused, so switching
     * tabs keeps each child's state.
     */
    val fragmentList: List<BaseFragment> = listOf(
            WallPaperFragment(),
            FoodRecordFragment(),
            MineFragment()
    )


    /**
     * Index into fragmentList of the tab on screen; it starts at 0 because onActivityCreated shows
     * fragmentList[0] first.
     */
    var lastfragment = 0

    /**
     * Reports the show event at once and the click event on every tap of auto_wallpaper, after the
     * route push. It runs from onFragmentFirstVisible, when the view exists.
     */
    private fun checkAutoWallpaper() {
        EventReporter.report("ar_bs")
        auto_wallpaper.setOnClickListener {
            router.push("/module_publish/auto_wallpaper")
            EventReporter.report("ar_bc")
        }
    }


    /**
     * The parameter lastfragment shadows the property, so the caller updates the property itself
     * afterwards.
     */
    private fun switchFragment(
            lastfragment: Int,
            index: Int
    ) {
        val transaction =
                childFragmentManager.beginTransaction()
        //隐藏上个Fragment
        transaction.hide(fragmentList[lastfragment])
        // A fragment is added only on its first selection; adding one that is already added would
        // throw IllegalStateException.
        if (!fragmentList[index].isAdded) {
            transaction.add(R.id.yk_main_pager, fragmentList[index])
        }
        // commitAllowingStateLoss lets a switch go through even after state was saved, though that
        // change can be lost on restore.
        transaction.show(fragmentList[index])
                .commitAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Beta.checkUpgrade(false, false)
        // replace leaves only tab 0 in the container; the other tabs are added later by
        // switchFragment.
        childFragmentManager.beginTransaction().replace(R.id.yk_main_pager, fragmentList[0])
                .show(fragmentList[0]).commit()
        yk_bottom_navigation.setOnNavigationItemSelectedListener(this)
    }

    override fun onBackPressed(): Boolean {
        // When the flag is set, this press only clears it and is consumed, so one flag swallows
        // exactly one press.
        if (BaseFragment.isPressBackFakeed) {
            BaseFragment.isPressBackFakeed = false
            return true
        }
        // Depending on canClick(), the press either leaves for the home screen or shows a toast
        // asking for a second press to exit; in both cases the method returns true.
        if (!canClick()) {
            super.onBackPressed()
            // ACTION_MAIN with CATEGORY_HOME brings up the launcher, so the app goes to the
            // background instead of finishing.
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        } else {
            val toast = Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 300)
            toast.show()
        }
        return true
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.yk_main_fragment, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        checkAutoWallpaper()
        // The "o" event is sent 3000 ms after the first showing.
        Handler().postDelayed({
            EventReporter.report("o", listOf("2"))
        }, 3000)
        // The key carries the day of the year; for example, on day 45 it is "sh_first_day_45". The
        // default of true means an unseen day reports once, and the flag is then written as false.
        if (Kue.kue.getSp().getBoolean(
                        "sh_first_day_${Calendar.getInstance().get(Calendar.DAY_OF_YEAR)}",
                        true
                )
        ) {
            EventReporter.reportDaily(NotificationUtils.areNotificationsEnabled(requireActivity()), WidgetUtils.hasWidgets())
            val editor = Kue.kue.getSp().edit()
            editor.putBoolean(
                    "sh_first_day_${Calendar.getInstance().get(Calendar.DAY_OF_YEAR)}",
                    false
            )
            // apply writes in the background, so the report is not held up by disk I/O.
            editor.apply()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_0 -> {
                // Selecting the tab already shown does nothing but still returns true, so the item
                // stays selected. Ids that are not matched fall through to false, and the item is
                // not selected.
                if (lastfragment != 0) {
                    switchFragment(lastfragment, 0)
                    lastfragment = 0
                }
                return true
            }
            R.id.navigation_1 -> {
                if (lastfragment != 1) {
                    switchFragment(lastfragment, 1)
                    lastfragment = 1
                }
                return true
            }
            R.id.navigation_2 -> {
                if (lastfragment != 2) {
                    switchFragment(lastfragment, 2)
                    lastfragment = 2
                }
                return true
            }
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
