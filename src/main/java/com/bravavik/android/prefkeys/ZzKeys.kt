/*
 * String constants; pdCKey and siSKey do not use the zz_ prefix.
 */
package com.bravavik.android.prefkeys

object ZzKeys {
    const val zzPKey = "zz_p"
    const val pdCKey = "pd_c"
    const val zzSKey = "zz_s"
    const val siSKey = "si_s"
}
