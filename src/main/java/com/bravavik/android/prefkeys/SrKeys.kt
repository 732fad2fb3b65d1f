/*
 * String constants: the bare sr prefix and five keys that begin with sr_c.
 */
package com.bravavik.android.prefkeys

object SrKeys {
    const val srKey = "sr"
    const val srCKey = "sr_c"
    const val srCcKey = "sr_cc"
    const val srCpKey = "sr_cp"
    const val srCsKey = "sr_cs"
    const val srCfKey = "sr_cf"
}
