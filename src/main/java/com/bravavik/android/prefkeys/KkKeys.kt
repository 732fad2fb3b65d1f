/*
 * Two compile-time string constants sharing the kk_ prefix, inlined where read.
 */
package com.bravavik.android.prefkeys

object KkKeys {
    const val kkPKey = "kk_p"
    const val kkSKey = "kk_s"
}
