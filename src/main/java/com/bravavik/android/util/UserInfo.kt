package com.bravavik.android.util

import configs.Constants

/**
 * The signed-in user as the app keeps it (0 before sign-in).
 */
object UserInfo {
    fun userId(): Int = Constants.UID
}
