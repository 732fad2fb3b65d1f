/*
 * Loads an interstitial ad through GMMediationAdSdk and reports the outcome to BaseAdProducer.
 * load gives the AdConfig to the base class and to applyConfig. loadOrWaitConfig then loads at
 * once if the SDK config is ready, or waits for configCallback. loadAd sizes the slot from adWidth
 * and adHeight and maps the SDK's load events to onLoaded or onLoadFailed.
 */
package com.bravavik.android.adloader

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotBaiduOption
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption
import com.bravavik.android.adslot.AdSlotOptions
import com.bravavik.android.util.ActivityTracker
import com.zm.common.utils.LogUtils

import magicx.ad.data.AdConfig
import magicx.ad.producer.BaseAdProducer

/**
 * @description 插屏广告
 */
class InterstitialAdProducer: BaseAdProducer() {


    /**
     * 加载广告
     */
    private fun loadAd() {
        val gdtOption: GMAdSlotGDTOption = AdSlotOptions.gdtOption()
        val baiduOption: GMAdSlotBaiduOption = AdSlotOptions.baiduOption()
        // Falls back to ActivityTracker's current activity when no activity is attached.
        val activity = attachedActivity() ?: ActivityTracker.currentActivity()
        val ad = GMInterstitialAd(activity, adUnitId())
        // Both sizes pass through toInt, which drops any fraction, so a width of 320.7 would
        // become 320. Sound is left on and bid notify is enabled.
        val adSlotParam = GMAdSlotInterstitial.Builder()
            .setGMAdSlotGDTOption(gdtOption)
            .setImageAdSize(adWidth().toInt(), adHeight().toInt())
            .setMuted(false)
            .setBidNotify(true)
            .setGMAdSlotBaiduOption(baiduOption)
            .build()
        ad.loadAd(adSlotParam,object :GMInterstitialAdLoadCallback{
            override fun onInterstitialLoad() {
                onLoaded(ad)
            }

            override fun onInterstitialLoadFail(adError: AdError) {
                // A null message from the SDK is passed on as an empty string.
                onLoadFailed(adError.code,adError.message?:"")
            }

        })
    }

    /**
     * 加载或者等待config
     *
     */
    private fun loadOrWaitConfig() {
        // 判断config是否初始化成功
        if (GMMediationAdSdk.configLoadSuccess()) {
            LogUtils.tag("TTMRewardVideoAdProducer").log("load ad 当前config配置存在，直接加载广告")
            loadAd()
        } else {
            LogUtils.tag("TTMRewardVideoAdProducer").log("load ad 当前config配置不存在，正在请求config配置....")
            //如果配置不存在则等待配置下载成功再请求广告
            // 设置sdk配置信息请求回调
            GMMediationAdSdk.registerConfigCallback(configCallback)
        }
    }

    /**
     * Unregisters itself after calling loadAd, so each registration triggers one load.
     */
    private val configCallback: GMSettingConfigCallback =
        object : GMSettingConfigCallback {
            override fun configLoad() {
                LogUtils.tag("TTMRewardVideoAdProducer").log("load ad 在config 回调中加载广告")
                loadAd()
                GMMediationAdSdk.unregisterConfigCallback(this)
            }
        }


    /**
     * applyConfig runs after super.load and before any load starts, so whatever it applies is in
     * place when loadAd runs, even on the immediate path.
     */
    override fun load(contentObj: AdConfig) {
        super.load(contentObj)
        applyConfig(contentObj)
        loadOrWaitConfig()
    }
}
