/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * the rewarded video ad and its load callback.
 */
package com.bytedance.msdk.api.v2.ad.reward

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.GMBaseAd
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo

class GMRewardAd(activity: Activity, adUnitId: String) : GMBaseAd(activity, adUnitId) {
    fun loadAd(slot: GMAdSlotRewardVideo, callback: GMRewardedAdLoadCallback) =
        request(slot, callback::onRewardVideoLoadFail) {
            callback.onRewardVideoAdLoad()
            callback.onRewardVideoCached()
        }
}

interface GMRewardedAdLoadCallback {
    fun onRewardVideoAdLoad()
    fun onRewardVideoCached()
    fun onRewardVideoLoadFail(adError: AdError)
}
