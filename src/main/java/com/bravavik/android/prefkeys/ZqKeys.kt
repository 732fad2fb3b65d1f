/*
 * String constants in groups: sp and the ks1 and ks2 keys, then zq-prefixed keys, including
 * success and fail pairs for zqqdy and zqyb.
 */
package com.bravavik.android.prefkeys

object ZqKeys {
    /**
     * Same value as ArKeys.spKey and UserKeys.spKey.
     */
    const val spKey = "sp"
    const val ks1Key = "ks1"
    const val ks2Key = "ks2"
    /**
     * ks1 and ks2 each have an _sp and an _rw variant.
     */
    const val ks1SpKey = "ks1_sp"
    const val ks1RwKey = "ks1_rw"
    const val ks2SpKey = "ks2_sp"
    const val ks2RwKey = "ks2_rw"
    const val spSKey = "sp_s"
    const val ksSKey = "ks_s"

    const val zqSKey = "zq_s"
    const val zqwcKey = "zqwc"
    const val zqwcCKey = "zqwc_c"
    const val zqwwcCKey = "zqwwc_c"
    const val zqybDwCKey = "zqyb_dw_c"

    const val zqallCKey = "zqall_c"
    const val zqqdySuccKey = "zqqdy_succ"
    const val zqqdyFailKey = "zqqdy_fail"
    const val zqkSKey ="zqk_s"

    const val zqybCKey = "zqyb_c"
    const val zqybSuccKey = "zqyb_succ"
    const val zqybFailKey = "zqyb_fail"
}
