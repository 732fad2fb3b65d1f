package com.bravavik.android.util

import android.app.Activity
import com.zm.common.BaseActivity

/**
 * The app's top activity, as the framework keeps it.
 */
object ActivityTracker {
    fun currentActivity(): Activity = checkNotNull(BaseActivity.activity) { "no activity shown" }
}
