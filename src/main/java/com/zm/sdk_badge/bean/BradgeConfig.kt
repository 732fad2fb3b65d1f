package com.zm.sdk_badge.bean

/**
 * The badge settings: rate is the chance out of 1000 that an alarm is armed, delay its minutes,
 * min and max the range of the badge number.
 */
data class BradgeConfig(var rate: Int = 0, var delay: Int = 0, var min: Int = 0, var max: Int = 0)
