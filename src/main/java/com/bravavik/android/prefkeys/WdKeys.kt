/*
 * Three string constants; onCKey does not use the wd_ prefix.
 */
package com.bravavik.android.prefkeys

object WdKeys {
    const val wdPKey = "wd_p"
    const val wdSKey = "wd_s"
    const val onCKey = "on_c"
}
