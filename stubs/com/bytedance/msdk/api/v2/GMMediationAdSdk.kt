/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * the SDK's entry. Its config, once loaded, lists the ad units it serves; every registered
 * callback hears when it arrives.
 */
package com.bytedance.msdk.api.v2

import com.bytedance.msdk.api.AdError
import java.util.concurrent.CopyOnWriteArrayList

object GMMediationAdSdk {
    private val callbacks = CopyOnWriteArrayList<GMSettingConfigCallback>()
    private var units: Set<String>? = null

    @JvmStatic
    fun configLoadSuccess(): Boolean = units != null

    @JvmStatic
    fun registerConfigCallback(callback: GMSettingConfigCallback) {
        callbacks.addIfAbsent(callback)
    }

    @JvmStatic
    fun unregisterConfigCallback(callback: GMSettingConfigCallback) {
        callbacks.remove(callback)
    }

    /** The config arrived from the mediation server, serving the given ad units. */
    @JvmStatic
    fun onConfigLoaded(adUnits: Collection<String>) {
        units = adUnits.toSet()
        callbacks.forEach { it.configLoad() }
    }

    /** Null when the unit is served, else the error its load fails with. */
    internal fun check(adUnitId: String): AdError? {
        val served = units ?: return AdError(AdError.ERROR_CODE_CONFIG_NOT_READY, "config not loaded")
        return if (adUnitId in served) null else AdError(AdError.ERROR_CODE_NO_AD, "no ad for unit $adUnitId")
    }
}
