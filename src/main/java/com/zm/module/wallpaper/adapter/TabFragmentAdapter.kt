/*
 * Serves the given fragments to a pager by position and names each tab from titles at the same
 * index, so titles must be at least as long as fragments. A null manager throws at construction.
 */
package com.zm.module.wallpaper.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The pages of the wallpaper home's pager, titled by [titles]. */
@Suppress("DEPRECATION")
class TabFragmentAdapter(fm: FragmentManager?, private val fragments: List<Fragment>, private val titles: Array<String>) :
    FragmentPagerAdapter(fm!!) {
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
