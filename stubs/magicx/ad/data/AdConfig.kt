/*
 * Stand-in for the magicx ad framework (magicx.ad), which no registry here serves: the settings the
 * framework hands an ad producer when it loads it.
 */
package magicx.ad.data

import android.app.Activity

class AdConfig(
    val adUnitId: String,
    val width: Float = 0f,
    val height: Float = 0f,
    val activity: Activity? = null
)
