package com.bravavik.android.operate

import androidx.fragment.app.Fragment

/** The wallpaper home's popup check: a popup may show while [fragment] is on screen. */
class OperateObserver(private val fragment: Fragment) : OperateChecker {
    override fun canShow() = fragment.isResumed && !fragment.isHidden
}
