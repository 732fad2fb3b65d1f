/*
 * Loads a full-screen interstitial ad through GMMediationAdSdk and reports the outcome to
 * BaseAdProducer. load passes the AdConfig to the base class and to applyConfig. loadOrWaitConfig
 * then either loads at once when the SDK config is ready, or registers configCallback to load once
 * the config arrives. loadAd treats the ad as ready only after the SDK reports it cached.
 */
package com.bravavik.android.adloader

import android.app.Activity

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull
import com.bravavik.android.util.ActivityTracker
import com.zm.common.utils.LogUtils
import com.bravavik.android.util.UserInfo

import magicx.ad.data.AdConfig
import magicx.ad.producer.BaseAdProducer

/**
 * @description 全屏插屏广告
 */
class InterstitialFullAdProducer : BaseAdProducer() {
    /**
     * 加载Ad
     */
    private fun loadAd() {
        // Uses the attached activity, or ActivityTracker's current one when none is attached.
        val activity: Activity = attachedActivity() ?: ActivityTracker.currentActivity()
        val ad = GMInterstitialFullAd(activity, adUnitId())
        // Size comes from adWidth and adHeight cut to Int. Volume, orientation and bid notify are
        // fixed values, and the user id is UserInfo's id as a string.
        val adSlotParam: GMAdSlotInterstitialFull = GMAdSlotInterstitialFull.Builder()
            .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
            .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
            .setImageAdSize(adWidth().toInt(), adHeight().toInt()).setVolume(0.5f)
            .setUserID(UserInfo.userId().toString()).setOrientation(1)
            .setBidNotify(true).build()
        ad.loadAd(
            adSlotParam,
            object :GMInterstitialFullAdLoadCallback{
                // Left empty, because onLoaded waits for onInterstitialFullCached instead.
                override fun onInterstitialFullAdLoad() {

                }

                override fun onInterstitialFullCached() {
                    onLoaded(ad)
                }

                override fun onInterstitialFullLoadFail(adError: AdError) {
                    // A null error message becomes an empty string.
                    onLoadFailed(adError.code,adError.message?:"")
                }

            }
        )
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
     * configLoad calls loadAd and then unregisters this instance, so one registration leads to one
     * load.
     */
    private val configCallback: GMSettingConfigCallback =
        object : GMSettingConfigCallback {
            override fun configLoad() {
                LogUtils.tag("TTMRewardVideoAdProducer").log("load ad 在config 回调中加载广告")
                loadAd()
                GMMediationAdSdk.unregisterConfigCallback(this)
            }
        }
    override fun load(contentObj: AdConfig) {
        super.load(contentObj)
        applyConfig(contentObj)
        loadOrWaitConfig()
    }
}
