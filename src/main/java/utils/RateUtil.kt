package utils

import kotlin.random.Random

object RateUtil {
    /** True with a chance of [rate] in 100. */
    @JvmStatic
    fun calculation(rate: Int): Boolean = Random.nextInt(100) < rate
}
