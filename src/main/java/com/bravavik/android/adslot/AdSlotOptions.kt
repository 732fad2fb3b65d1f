package com.bravavik.android.adslot

import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotBaiduOption
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption

/**
 * The networks' slot options shared by the ad producers.
 */
object AdSlotOptions {
    fun gdtOption(): GMAdSlotGDTOption = GMAdOptionUtil.getGMAdSlotGDTOption().build()

    fun baiduOption(): GMAdSlotBaiduOption = GMAdOptionUtil.getGMAdSlotBaiduOption().build()
}
