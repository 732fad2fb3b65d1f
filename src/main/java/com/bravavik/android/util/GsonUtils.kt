package com.bravavik.android.util

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

/** JSON helpers over Gson. */
object GsonUtils {
    private val gson = Gson()

    /** True when [json] is well-formed JSON. */
    @JvmStatic
    fun isJson(json: String?): Boolean = try {
        JsonParser.parseString(json ?: "")
        true
    } catch (e: JsonParseException) {
        false
    }

    /** [json], a JSON array, read as a list of [clazz]. */
    @JvmStatic
    fun <T> fromJsonList(json: String?, clazz: Class<T>): List<T> =
        gson.fromJson(json, TypeToken.getParameterized(List::class.java, clazz).type) ?: emptyList()

    /** [o] written as JSON. */
    @JvmStatic
    fun toJson(o: Any?): String = gson.toJson(o)
}
