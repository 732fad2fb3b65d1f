/*
 * One compile-time string constant, inlined wherever it is read.
 */
package com.bravavik.android.prefkeys

object HpKeys {
    const val hpKey = "hp"
}
