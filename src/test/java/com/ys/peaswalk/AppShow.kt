package com.ys.peaswalk

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ys.peaswalk.component.YKMainFragment
import configs.API
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: starts the app as the launcher does, against the server at configs.API.BASE_URL
 * (a running server stand-in), and prints what each screen shows. Run by name: see README.
 */
@RunWith(RobolectricTestRunner::class)
class AppShow {
    private fun texts(v: View?): List<String> = when {
        v == null || v.visibility != View.VISIBLE -> emptyList()
        v is BottomNavigationView -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        runCatching { waitFor { System.currentTimeMillis() > end } }
    }

    @Test
    fun show() {
        println("server: ${API.BASE_URL}")
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start()
        val activity = controller.get()
        println("screen ${top(activity)?.javaClass?.simpleName}: ${texts(top(activity)?.view)}")
        controller.resume().visible()
        waitFor { top(activity) is YKMainFragment }
        val main = top(activity) as YKMainFragment
        val nav = main.requireView().findViewById<BottomNavigationView>(R.id.yk_bottom_navigation)
        println("screen YKMainFragment, tabs: ${(0 until nav.menu.size()).map { nav.menu.getItem(it).title }}")
        for (i in listOf(0, 1, 2, 0)) {
            nav.findViewById<View>(nav.menu.getItem(i).itemId).performClick()
            settle(1500)
            val tab = main.fragmentList[i]
            println("tab ${nav.menu.getItem(i).title} (${tab.javaClass.simpleName}, shown=${tab.isVisible}): ${texts(tab.view)}")
        }
    }
}
