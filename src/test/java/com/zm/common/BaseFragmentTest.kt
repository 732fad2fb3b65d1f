/*
 * PageFragment counts BaseFragment's visibility callbacks and answers back presses with its flag.
 * The first test checks that onFragmentFirstVisible runs once and onVisible runs on every show.
 * The second checks that BaseActivity offers a back press to the top fragment first: a true answer
 * keeps the fragment, and a false answer lets the back stack pop.
 */
package com.zm.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

class PageFragment : BaseFragment() {
    /**
     * A plain public field; the router test expects it to be set from a route argument named
     * "flag".
     */
    @JvmField
    var flag = false
    var firstVisible = 0
    var visible = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = View(context)
    override fun onFragmentFirstVisible() { firstVisible++ }
    override fun onVisible() { visible++ }
    /**
     * Returning true means the fragment has handled the back press.
     */
    override fun onBackPressed() = flag
}

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {
    @Test
    fun firstVisibleOnceAndVisibleOnEachShow() {
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        val f = PageFragment()
        fm.beginTransaction().add(android.R.id.content, f).commitNow()
        fm.beginTransaction().hide(f).commitNow()
        fm.beginTransaction().show(f).commitNow()
        assertEquals(1, f.firstVisible)
        // Worked count: the add shows the fragment (first visible 1, visible 1), the hide changes
        // nothing, and the show makes visible 2.
        assertEquals(2, f.visible)
    }

    @Test
    fun backPressGoesToTheTopScreenFirst() {
        val controller = Robolectric.buildActivity(BaseActivity::class.java)
        // The AppCompat theme is set before setup so that the activity's create runs with it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val fm = controller.setup().get().supportFragmentManager
        val root = PageFragment()
        val top = PageFragment().apply { flag = true }
        fm.beginTransaction().add(android.R.id.content, root).commitNow()
        fm.beginTransaction().add(android.R.id.content, top).addToBackStack(null).commit()
        fm.executePendingTransactions()
        // flag is true, so the top page consumes the press and stays on top.
        controller.get().onBackPressed()
        fm.executePendingTransactions()
        assertSame(top, fm.findFragmentById(android.R.id.content))
        top.flag = false
        // flag is now false, so the press pops the back stack and the root page returns.
        controller.get().onBackPressed()
        fm.executePendingTransactions()
        assertSame(root, fm.findFragmentById(android.R.id.content))
    }
}
