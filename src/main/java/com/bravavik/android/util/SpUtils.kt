/*
 * Stores and reads strings, ints and booleans in the private sp_utils preferences file, reopened
 * through the app context on every access. Writes use apply, so they return before reaching disk.
 */
package com.bravavik.android.util

import android.content.Context
import android.content.SharedPreferences
import com.zm.common.Kue

/** Key-value settings of the wallpaper and ring screens, in one preferences file. */
object SpUtils {
    private val sp: SharedPreferences
        get() = Kue.kue.context.getSharedPreferences("sp_utils", Context.MODE_PRIVATE)

    /**
     * Returns the object itself, for Java callers.
     */
    @JvmStatic
    fun getInstance() = this

    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getString(key: String, def: String?): String? = sp.getString(key, def)
    fun getInt(key: String, def: Int) = sp.getInt(key, def)
    fun getBoolean(key: String, def: Boolean) = sp.getBoolean(key, def)
}
