/*
 * Stand-in for the ad service's ad request (ad.AdViewFactory); the ad service is not rebuilt here:
 * a request is answered at once with the AdInfo of its position.
 */
package ad

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import base.repository.AdInfo

object AdViewFactory {
    fun requestAd(name: String): LiveData<AdInfo> = MutableLiveData(AdInfo(name))
}
