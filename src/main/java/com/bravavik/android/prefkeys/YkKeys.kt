/*
 * String constants; sKey and cKey equal NrKeys' sKey and cKey.
 */
package com.bravavik.android.prefkeys

object YkKeys {
    const val ykKey = "yk"
    const val sKey = "s"
    const val cKey = "c"
}
