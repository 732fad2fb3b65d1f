/*
 * String constants; the four interchange keys differ only by their trailing number, and the two
 * ui_ keys share a prefix.
 */
package com.bravavik.android.prefkeys

object PbKeys {
    const val pbChaKey = "pb_cha"
    const val interchange1Key = "interchange1"
    const val interchange2Key = "interchange2"
    const val interchange3Key = "interchange3"
    const val interchange4Key = "interchange4"
    const val onKey = "on"
    const val uiRKey = "ui_r"
    const val uiReKey = "ui_re"
}
