/*
 * Stand-in for the ad service's configuration (ad.repository.AdConfigManager); the ad service is not
 * rebuilt here. A position has valid scripts when the com.gl.lib_ad.AdManager stand-in has it on
 * (AdManager.enableAd); no black (ad-free) configuration is ever fetched.
 */
package ad.repository

import com.gl.lib_ad.AdManager

object AdConfigManager {
    fun hasBlackConfig(): Boolean = false

    fun hasValidScripts(name: String?): Boolean = AdManager.isAdEnabled(name)
}
