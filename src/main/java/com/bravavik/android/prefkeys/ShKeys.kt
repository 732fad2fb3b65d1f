/*
 * A single string constant, inlined at compile time into each use.
 */
package com.bravavik.android.prefkeys

object ShKeys {
    const val shKey = "sh"
}
