package com.ys.peaswalk.component

import androidx.fragment.app.Fragment
import com.ys.peaswalk.R
import com.zm.common.router.KueRouter
import kotlinx.android.synthetic.main.yk_main_fragment.yk_bottom_navigation
import service.OnBottomNavigationSelected

/** /main/service: switches the main screen's bottom tab by the tab's path. */
class MainServiceImpl : OnBottomNavigationSelected {
    private val paths = listOf("/module_wallpaper/index", "/module_task/index", "/module_mine/index")
    private val items = intArrayOf(R.id.navigation_0, R.id.navigation_1, R.id.navigation_2)

    /** Null when the path names no tab or the main screen is not shown. */
    override fun switchFragment(path: String): Fragment? {
        val index = paths.indexOf(path)
        if (index < 0) return null
        val main = KueRouter.context?.supportFragmentManager?.fragments
            ?.firstOrNull { it is YKMainFragment && it.view != null } as? YKMainFragment ?: return null
        main.yk_bottom_navigation.selectedItemId = items[index]
        return main.fragmentList[index]
    }
}
