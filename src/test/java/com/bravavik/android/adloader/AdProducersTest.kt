package com.bravavik.android.adloader

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.ad.GMBaseAd
import configs.Constants
import magicx.ad.data.AdConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdProducersTest {
    private fun producers() =
        listOf(FullVideoAdProducer(), InterstitialAdProducer(), InterstitialFullAdProducer(), RewardVideoAdProducer())

    @Test
    fun producersLoadWhenTheConfigArrivesOnceAndReportFailuresWhenItIsThere() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Constants.UID = 42
        val waiting = producers().onEach { it.load(AdConfig("unit-1", 300.8f, 480.4f, activity)) }
        assertTrue(waiting.all { it.loadedAd == null && it.failure == null })

        GMMediationAdSdk.onConfigLoaded(listOf("unit-1"))
        val ads = waiting.map { it.loadedAd as GMBaseAd }
        GMMediationAdSdk.onConfigLoaded(listOf("unit-1"))
        waiting.forEachIndexed { i, producer -> assertSame(ads[i], producer.loadedAd) }
        assertEquals(listOf(0, 300, 300, 0), ads.map { it.adSlot!!.width })
        assertEquals("42", ads[3].adSlot!!.userId)

        val direct = producers().onEach { it.load(AdConfig("unit-2", activity = activity)) }
        direct.forEach { assertEquals(AdError.ERROR_CODE_NO_AD to "no ad for unit unit-2", it.failure) }

        val unattached = InterstitialFullAdProducer().apply { load(AdConfig("unit-1")) }
        assertSame(activity, (unattached.loadedAd as GMBaseAd).activity)
    }
}
