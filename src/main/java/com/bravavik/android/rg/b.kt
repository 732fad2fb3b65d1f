package com.bravavik.android.rg

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zm.common.Kue

/** Lists kept per user id in the preferences: [d] stores one and tells whether it changed, [a] reads it back. */
class b {
    companion object {
        @JvmField
        val b = b()
    }

    val gson = Gson()

    val sp: SharedPreferences
        get() = Kue.kue.context.getSharedPreferences("rg_b", Context.MODE_PRIVATE)

    inline fun <reified T> a(uid: Int): List<T>? =
        sp.getString("$uid", null)?.let { gson.fromJson(it, TypeToken.getParameterized(List::class.java, T::class.java).type) }

    fun d(uid: Int, list: List<*>): Boolean {
        val json = gson.toJson(list)
        val changed = sp.getString("$uid", null) != json
        sp.edit().putString("$uid", json).apply()
        return changed
    }
}
