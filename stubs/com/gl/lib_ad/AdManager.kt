/*
 * Stand-in for the com.gl.lib_ad ad library, which no registry here serves. No ad service is
 * reached: an ad position is on only after enableAd(name) (the call a test or run makes in place of
 * the ad service's config). Showing an ad that is on puts a plain "AD" view into the container and
 * reports onAdShow; tapping that view stands for watching it to the end: onReward, then onAdClose.
 * An ad that is off reports onNoAD.
 */
package com.gl.lib_ad

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

object AdManager {
    private val enabled = HashSet<String>()

    @JvmStatic
    fun enableAd(vararg names: String) {
        enabled.addAll(names)
    }

    @JvmStatic
    fun disableAds() = enabled.clear()

    @JvmStatic
    fun isAdEnabled(name: String?): Boolean = name != null && name in enabled

    @JvmStatic
    fun isAdAvailable(name: String?): Boolean = isAdEnabled(name)

    /** Nothing to fetch ahead of time here. */
    @JvmStatic
    fun preloadAd(name: String?) {
    }

    @JvmStatic
    @JvmOverloads
    fun loadAd(host: Any?, name: String?, container: ViewGroup?, listener: AdListener? = null) =
        showAd(host, name, container, listener)

    @JvmStatic
    @JvmOverloads
    fun showAd(host: Any?, name: String?, container: ViewGroup?, listener: AdListener? = null) {
        if (!isAdEnabled(name) || container == null) {
            listener?.onNoAD()
            return
        }
        val ad = TextView(container.context).apply {
            text = "AD $name"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.rgb(255, 193, 7))
            minHeight = 120
        }
        ad.setOnClickListener {
            (ad.parent as? ViewGroup)?.removeView(ad)
            listener?.onReward()
            listener?.onAdClose()
        }
        container.addView(ad, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        listener?.onAdShow()
    }

    open class AdListener {
        open fun onAdShow() {}
        open fun onAdClose() {}
        open fun onNoAD() {}
        open fun onAdViewEmpty() {}
        open fun onReward() {}
    }

    open class AdCallback : AdListener()
}
