package com.bravavik.android.util

import android.content.Context
import android.content.SharedPreferences
import com.zm.common.Kue

/** Lists kept per user id in the preferences: [save] stores one and tells whether it changed, [read] reads it back. */
class UserListStore {
    companion object {
        @JvmField
        val instance = UserListStore()
    }

    val sp: SharedPreferences
        get() = Kue.kue.context.getSharedPreferences("rg_b", Context.MODE_PRIVATE)

    inline fun <reified T> read(uid: Int): List<T>? =
        sp.getString("$uid", null)?.let { GsonUtils.fromJsonList(it, T::class.java) }

    fun save(uid: Int, list: List<*>): Boolean {
        val json = GsonUtils.toJson(list)
        val changed = sp.getString("$uid", null) != json
        sp.edit().putString("$uid", json).apply()
        return changed
    }
}
