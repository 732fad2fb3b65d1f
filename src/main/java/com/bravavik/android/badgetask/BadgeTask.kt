package com.bravavik.android.badgetask

/**
 * What the process lifecycle drives: an alarm armed when the app goes to the background, a refresh
 * when it comes back.
 */
interface BadgeTask {
    fun scheduleAlarm()
    fun refresh()
}
