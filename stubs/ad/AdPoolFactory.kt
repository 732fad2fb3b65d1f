/*
 * Stand-in for the ad service's ad loader (ad.AdPoolFactory); the ad service is not rebuilt here.
 * An ad whose position is on (com.gl.lib_ad.AdManager) is shown in the container; otherwise null.
 */
package ad

import android.view.ViewGroup
import base.AdView
import base.repository.AdInfo
import com.gl.lib_ad.AdManager

object AdPoolFactory {
    fun loadAd(info: AdInfo?, container: ViewGroup?): AdView? {
        if (info == null || container == null || !AdManager.isAdEnabled(info.name)) return null
        return AdView(info.name, container)
    }
}
