/*
 * Stand-in for the magicx ad framework (magicx.ad), which no registry here serves: the base of every
 * ad producer. The framework calls load(config); the producer answers through onLoaded or
 * onLoadFailed, and the framework reads the answer from loadedAd / failure.
 */
package magicx.ad.producer

import android.app.Activity
import magicx.ad.data.AdConfig

abstract class BaseAdProducer {
    private var config: AdConfig? = null
    private var applied: AdConfig? = null

    var loadedAd: Any? = null
        private set
    var failure: Pair<Int, String?>? = null
        private set

    open fun load(contentObj: AdConfig) {
        config = contentObj
        loadedAd = null
        failure = null
    }

    /** Takes the config's ad size; sizes read 0 until a config is applied. */
    protected fun applyConfig(contentObj: AdConfig) {
        applied = contentObj
    }

    protected fun attachedActivity(): Activity? = config?.activity

    protected fun activity(): Activity = attachedActivity() ?: throw IllegalStateException("no activity attached")

    protected fun adUnitId(): String = config?.adUnitId ?: ""

    protected fun adWidth(): Float = applied?.width ?: 0f

    protected fun adHeight(): Float = applied?.height ?: 0f

    protected fun onLoaded(ad: Any) {
        loadedAd = ad
    }

    protected fun onLoadFailed(code: Int, message: String?) {
        failure = code to message
    }
}
