/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * the full-screen interstitial ad and its load callback.
 */
package com.bytedance.msdk.api.v2.ad.interstitialFull

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.GMBaseAd
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull

class GMInterstitialFullAd(activity: Activity, adUnitId: String) : GMBaseAd(activity, adUnitId) {
    fun loadAd(slot: GMAdSlotInterstitialFull, callback: GMInterstitialFullAdLoadCallback) =
        request(slot, callback::onInterstitialFullLoadFail) {
            callback.onInterstitialFullAdLoad()
            callback.onInterstitialFullCached()
        }
}

interface GMInterstitialFullAdLoadCallback {
    fun onInterstitialFullAdLoad()
    fun onInterstitialFullCached()
    fun onInterstitialFullLoadFail(adError: AdError)
}
