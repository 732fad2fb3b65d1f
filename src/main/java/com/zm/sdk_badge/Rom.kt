package com.zm.sdk_badge

/**
 * Tells the phone's ROM from the system properties only it sets.
 */
object Rom {
    fun isMiui(): Boolean = prop("ro.miui.ui.version.name").isNotEmpty()

    fun isEmui(): Boolean = prop("ro.build.version.emui").isNotEmpty()

    private fun prop(name: String): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as String
    } catch (e: Exception) {
        ""
    }
}
