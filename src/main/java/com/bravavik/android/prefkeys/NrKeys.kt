/*
 * Three string constants; sKey and cKey equal YkKeys' sKey and cKey.
 */
package com.bravavik.android.prefkeys

object NrKeys {
    const val nrKey = "nr"
    const val sKey ="s"
    const val cKey = "c"
}
