/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * the full-screen video ad and its load callback.
 */
package com.bytedance.msdk.api.v2.ad.fullvideo

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.GMBaseAd
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo

class GMFullVideoAd(activity: Activity, adUnitId: String) : GMBaseAd(activity, adUnitId) {
    fun loadAd(slot: GMAdSlotFullVideo, callback: GMFullVideoAdLoadCallback) =
        request(slot, callback::onFullVideoLoadFail) {
            callback.onFullVideoAdLoad()
            callback.onFullVideoCached()
        }
}

interface GMFullVideoAdLoadCallback {
    fun onFullVideoAdLoad()
    fun onFullVideoCached()
    fun onFullVideoLoadFail(adError: AdError)
}
