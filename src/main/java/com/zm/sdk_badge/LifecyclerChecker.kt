package com.zm.sdk_badge

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bravavik.android.badgetask.BadgeTask

/**
 * Watches the process: back in the foreground the badge is refreshed, gone to the background the
 * badge alarm is armed.
 */
class LifecyclerChecker(private val task: BadgeTask) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> task.refresh()
            Lifecycle.Event.ON_STOP -> task.scheduleAlarm()
            else -> Unit
        }
    }
}
