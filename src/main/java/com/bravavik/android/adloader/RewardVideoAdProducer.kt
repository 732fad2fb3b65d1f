/*
 * Loads a rewarded video ad through GMMediationAdSdk and reports the outcome to BaseAdProducer.
 * load passes the AdConfig to the base class. loadOrWaitConfig then either loads at once when the
 * SDK config is ready, or registers configCallback, which loads and then unregisters itself. The
 * ad counts as loaded only once the SDK reports its video cached.
 */
package com.bravavik.android.adloader

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo
import com.zm.common.utils.LogUtils
import com.bravavik.android.util.UserInfo

import magicx.ad.data.AdConfig
import magicx.ad.producer.BaseAdProducer

/**
 * @description
 * 激励视频广告，用户在播放视频广告的过程中可获得奖励。
 */
class RewardVideoAdProducer: BaseAdProducer() {
    /**
     * 加载AD
     */
    private fun loadAd() {
        // A new GMRewardAd is built per call from the base producer's activity and ad unit id, and
        // that instance goes to onLoaded.
        val mTTRewardAd = GMRewardAd(activity(), adUnitId())
        val adSlot = GMAdSlotRewardVideo.Builder()
            .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
            .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
            .setMuted(false)
            .setBidNotify(true)
            .setUserID(UserInfo.userId().toString()).setOrientation(1)
            .build()
        mTTRewardAd.loadAd(adSlot, object : GMRewardedAdLoadCallback {
            override fun onRewardVideoLoadFail(adError: AdError) {
               // The SDK's error code and message go through unchanged.
               onLoadFailed(adError.code,adError.message)
            }

            // Nothing is reported here; success waits for onRewardVideoCached.
            override fun onRewardVideoAdLoad() {

            }

            override fun onRewardVideoCached() {
               onLoaded(mTTRewardAd)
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
            // The log tag is the same string in all four producers, so their logs share one tag.
            LogUtils.tag("TTMRewardVideoAdProducer").log("load ad 当前config配置存在，直接加载广告")
            loadAd()
        } else {
            LogUtils.tag("TTMRewardVideoAdProducer").log("load ad 当前config配置不存在，正在请求config配置....")
            //如果配置不存在则等待配置下载成功再请求广告
            // 设置sdk配置信息请求回调
            GMMediationAdSdk.registerConfigCallback(configCallback)
        }
    }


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
