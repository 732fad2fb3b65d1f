/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * the Baidu network's slot options.
 */
package com.bytedance.msdk.api.v2.slot.paltform

class GMAdSlotBaiduOption private constructor() {
    class Builder {
        fun build() = GMAdSlotBaiduOption()
    }
}
