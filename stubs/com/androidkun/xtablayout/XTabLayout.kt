/*
 * Stand-in for XTabLayout (com.androidkun.xtablayout), a tab strip library that no registry here
 * serves: OnTabSelectedListener is the tab-selected listener (added with addOnTabSelectedListener),
 * Tab a tab with its text. setupWithViewPager makes one tab per page of the pager, titled by the adapter's
 * getPageTitle; tapping a tab shows its page, and a page change selects its tab.
 */
package com.androidkun.xtablayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

class XTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab?)
        fun onTabUnselected(tab: Tab?)
        fun onTabReselected(tab: Tab?)
    }

    class Tab(val text: CharSequence?)

    private val listeners = ArrayList<OnTabSelectedListener>()
    private val tabs = ArrayList<Tab>()
    private var selected: Tab? = null

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners += listener
    }

    fun setupWithViewPager(pager: ViewPager) {
        removeAllViews()
        tabs.clear()
        val adapter = pager.adapter ?: return
        for (i in 0 until adapter.count) {
            tabs += Tab(adapter.getPageTitle(i))
            addView(TextView(context).apply {
                text = tabs[i].text
                gravity = Gravity.CENTER
                textSize = 16f
                setOnClickListener { if (pager.currentItem == i) select(i) else pager.currentItem = i }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        select(pager.currentItem)
    }

    private fun select(i: Int) {
        val tab = tabs.getOrNull(i) ?: return
        val old = selected
        selected = tab
        for (k in 0 until childCount) (getChildAt(k) as TextView).setTextColor(if (k == i) Color.rgb(255, 87, 34) else Color.DKGRAY)
        if (old === tab) listeners.forEach { it.onTabReselected(tab) } else {
            old?.let { o -> listeners.forEach { it.onTabUnselected(o) } }
            listeners.forEach { it.onTabSelected(tab) }
        }
    }
}
