/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * the interstitial ad and its load callback.
 */
package com.bytedance.msdk.api.v2.ad.interstitial

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.GMBaseAd
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial

class GMInterstitialAd(activity: Activity, adUnitId: String) : GMBaseAd(activity, adUnitId) {
    fun loadAd(slot: GMAdSlotInterstitial, callback: GMInterstitialAdLoadCallback) =
        request(slot, callback::onInterstitialLoadFail) { callback.onInterstitialLoad() }
}

interface GMInterstitialAdLoadCallback {
    fun onInterstitialLoad()
    fun onInterstitialLoadFail(adError: AdError)
}
