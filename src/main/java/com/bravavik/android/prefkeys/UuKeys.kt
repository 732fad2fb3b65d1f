/*
 * Key constants built on the uu prefix, plus oneValue and twoValue, which are plain values, not
 * key names.
 */
package com.bravavik.android.prefkeys

object UuKeys {
    const val uuKey: String = "uu"
    const val oneValue: String = "1"
    const val twoValue: String = "2"
    const val uuCKey = "uu_c"
    const val uuSKey = "uu_s"
    const val uuClKey = "uu_cl"
    const val uuCcKey = "uu_cc"
    const val uuCccKey = "uu_ccc"
    const val uuSssKey = "uu_sss"
    const val uuSfKey = "uu_sf"
}
