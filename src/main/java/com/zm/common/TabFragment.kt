package com.zm.common

/** A page of a tab bar or pager. */
abstract class TabFragment : BaseFragment() {
    abstract val pageName: String

    /** Asks the page to show its [index]th part. */
    open fun doSome(index: Int) {}
}
