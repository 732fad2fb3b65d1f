package com.bravavik.android.operate

import androidx.fragment.app.Fragment
import com.bravavik.android.sg.a_2

/** The wallpaper home's popup check: a popup may show while [fragment] is on screen. */
class OperateObserver(private val fragment: Fragment) : a_2 {
    override fun a() = fragment.isResumed && !fragment.isHidden
}
