/*
 * Loads a full-screen video ad through GMMediationAdSdk and reports the outcome to BaseAdProducer.
 * load hands the AdConfig to the base class. loadOrWaitConfig then calls loadAd at once if the
 * SDK's config is already loaded, or registers configCallback to call it when the config arrives.
 * loadAd maps the SDK's events to onLoaded or onLoadFailed.
 */
package com.bravavik.android.adloader

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo
import com.zm.common.utils.LogUtils
import com.bravavik.android.util.UserInfo

import magicx.ad.data.AdConfig
import magicx.ad.producer.BaseAdProducer

/**
 * @description 全屏视频广告
 */
class FullVideoAdProducer : BaseAdProducer() {
    /**
     * 加载Ad
     */
    private fun loadAd() {
        // A new ad is made on each call from the base producer's activity and ad unit id, and that
        // same instance is what onLoaded receives.
        val ad = GMFullVideoAd(activity(), adUnitId())
        val adSlotParam: GMAdSlotFullVideo = GMAdSlotFullVideo.Builder()
            .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
            .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
            .setUserID(UserInfo.userId().toString()).setOrientation(1)
            .setBidNotify(true).build()
        ad.loadAd(
            adSlotParam,
            object : GMFullVideoAdLoadCallback {
                // Success is reported when the ad loads, not when it is cached; onFullVideoCached
                // does nothing.
                override fun onFullVideoAdLoad() {
                    onLoaded(ad)
                }

                override fun onFullVideoLoadFail(adError: AdError) {
                    onLoadFailed(adError.code, adError.message)
                }

                override fun onFullVideoCached() {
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
     * Held in a field so the same instance can be registered and later removed. configLoad
     * unregisters itself after loadAd, so one registration starts one load.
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
        loadOrWaitConfig()
    }
}
