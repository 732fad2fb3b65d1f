/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * told when the SDK's settings (the config) have loaded.
 */
package com.bytedance.msdk.api.v2

interface GMSettingConfigCallback {
    fun configLoad()
}
