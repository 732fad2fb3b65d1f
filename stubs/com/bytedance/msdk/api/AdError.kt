/*
 * Stand-in for the GroMore mediation ad SDK (com.bytedance.msdk), which no registry here serves:
 * the error an ad load fails with.
 */
package com.bytedance.msdk.api

class AdError(@JvmField val code: Int, @JvmField val message: String?) {
    companion object {
        const val ERROR_CODE_CONFIG_NOT_READY = 40001
        const val ERROR_CODE_NO_AD = 20005
    }
}
