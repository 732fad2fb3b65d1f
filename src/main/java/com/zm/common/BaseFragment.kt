package com.zm.common

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils

/**
 * A screen of the app. [onFragmentFirstVisible] runs the first time the fragment is seen
 * (resumed, not hidden, not a hidden pager page), [onVisible] every time it comes into view.
 */
open class BaseFragment : Fragment() {
    companion object {
        /** When set, the next back press is swallowed once. */
        var isPressBackFakeed = false
    }

    val router: KueRouter
        get() = KueRouter

    private var seen = false
    private var shown = false
    private var lastClick = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { KueRouter.inject(this, it) }
    }

    open fun onFragmentFirstVisible() {}

    open fun onVisible() {}

    /** True when the fragment handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    /** False for a click within 2 s of the previous one. */
    fun canClick(): Boolean {
        val now = System.currentTimeMillis()
        val ok = now - lastClick > 2000
        lastClick = now
        return ok
    }

    fun hideNavigationBar(hide: Boolean) {
        val decor = activity?.window?.decorView ?: return
        val flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decor.systemUiVisibility =
            if (hide) decor.systemUiVisibility or flags else decor.systemUiVisibility and flags.inv()
    }

    fun toast(msg: String?) = ToastUtils.toast(msg)

    private fun check() {
        val now = isResumed && !isHidden && userVisibleHint
        if (now && !shown) {
            if (!seen) {
                seen = true
                onFragmentFirstVisible()
            }
            onVisible()
        }
        shown = now
    }

    override fun onResume() {
        super.onResume()
        check()
    }

    override fun onPause() {
        super.onPause()
        shown = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        check()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        check()
    }
}
