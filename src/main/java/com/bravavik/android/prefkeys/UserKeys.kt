/*
 * Two string constants; spKey has the same value as ZqKeys.spKey and ArKeys.spKey.
 */
package com.bravavik.android.prefkeys

object UserKeys {
    const val spKey: String = "sp"
    const val userVtKey: String = "user_v_t"
}
