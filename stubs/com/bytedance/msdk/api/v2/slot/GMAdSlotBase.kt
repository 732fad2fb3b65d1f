/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * what an ad request asks for, set through each slot's Builder.
 */
package com.bytedance.msdk.api.v2.slot

import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotBaiduOption
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption

open class GMAdSlotBase {
    var gdtOption: GMAdSlotGDTOption? = null
    var baiduOption: GMAdSlotBaiduOption? = null
    var userId: String = ""
    var orientation = 0
    var bidNotify = false
    var muted = true
    var volume = 1f
    var width = 0
    var height = 0

    @Suppress("UNCHECKED_CAST")
    abstract class Builder<B : Builder<B, S>, S : GMAdSlotBase>(private val slot: S) {
        private fun set(block: S.() -> Unit): B {
            slot.block()
            return this as B
        }

        fun setGMAdSlotGDTOption(option: GMAdSlotGDTOption) = set { gdtOption = option }
        fun setGMAdSlotBaiduOption(option: GMAdSlotBaiduOption) = set { baiduOption = option }
        fun setUserID(id: String) = set { userId = id }
        fun setOrientation(value: Int) = set { orientation = value }
        fun setBidNotify(value: Boolean) = set { bidNotify = value }
        fun setMuted(value: Boolean) = set { muted = value }
        fun setVolume(value: Float) = set { volume = value }
        fun setImageAdSize(w: Int, h: Int) = set { width = w; height = h }
        fun build(): S = slot
    }
}

class GMAdSlotFullVideo : GMAdSlotBase() {
    class Builder : GMAdSlotBase.Builder<Builder, GMAdSlotFullVideo>(GMAdSlotFullVideo())
}

class GMAdSlotInterstitial : GMAdSlotBase() {
    class Builder : GMAdSlotBase.Builder<Builder, GMAdSlotInterstitial>(GMAdSlotInterstitial())
}

class GMAdSlotInterstitialFull : GMAdSlotBase() {
    class Builder : GMAdSlotBase.Builder<Builder, GMAdSlotInterstitialFull>(GMAdSlotInterstitialFull())
}

class GMAdSlotRewardVideo : GMAdSlotBase() {
    class Builder : GMAdSlotBase.Builder<Builder, GMAdSlotRewardVideo>(GMAdSlotRewardVideo())
}
