/*
 * Stand-in for the ad service's shown ad (base.AdView); the ad service is not rebuilt here. It is
 * shown through the com.gl.lib_ad.AdManager stand-in: tapping its view closes it, which runs
 * onAdClose.
 */
package base

import android.view.ViewGroup
import com.gl.lib_ad.AdManager

class AdView(name: String, container: ViewGroup) {
    private var onAdClose: () -> Unit = {}
    private var onAdShow: () -> Unit = {}

    init {
        AdManager.showAd(null, name, container, object : AdManager.AdListener() {
            override fun onAdShow() = onAdShow.invoke()
            override fun onAdClose() = onAdClose.invoke()
        })
    }

    fun setOnAdClose(f: () -> Unit) {
        onAdClose = f
    }

    fun setOnAdShow(f: () -> Unit) {
        onAdShow = f
    }

    /** A plain view has nothing playing to pause or resume. */
    fun pause() {}

    fun resume() {}
}
