/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * builders of the networks' default slot options.
 */
package com.bytedance.msdk.api.v2.slot

import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotBaiduOption
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption

object GMAdOptionUtil {
    @JvmStatic
    fun getGMAdSlotGDTOption() = GMAdSlotGDTOption.Builder()

    @JvmStatic
    fun getGMAdSlotBaiduOption() = GMAdSlotBaiduOption.Builder()
}
