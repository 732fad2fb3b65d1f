/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * the base of its ads. A load is answered at once: served when the loaded config lists the unit,
 * else failed with the SDK's error.
 */
package com.bytedance.msdk.api.v2.ad

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.slot.GMAdSlotBase

abstract class GMBaseAd(val activity: Activity, val adUnitId: String) {
    var adSlot: GMAdSlotBase? = null
        private set

    protected fun request(slot: GMAdSlotBase, fail: (AdError) -> Unit, served: () -> Unit) {
        adSlot = slot
        val error = GMMediationAdSdk.check(adUnitId)
        if (error == null) served() else fail(error)
    }
}
