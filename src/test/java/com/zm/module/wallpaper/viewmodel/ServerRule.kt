package com.zm.module.wallpaper.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import com.google.gson.JsonParser
import configs.API
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import server.AppServer
import java.io.File

/** Runs the server stand-in (on [dataFile], if given) on loopback for each test and points the app's base address at it. */
class ServerRule(private val dataFile: File? = null) : ExternalResource() {
    lateinit var server: AppServer
    override fun before() {
        server = (dataFile?.let { AppServer(dataFile = it) } ?: AppServer()).start()
        API.BASE_URL = server.base
    }
    override fun after() = server.stop()

    /** Ids the data file holds for [type] and [category], page [page] (from 1). */
    fun ids(type: Int, category: Int, page: Int): List<Long> {
        val db = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
        return db["media"].asJsonArray.map { it.asJsonObject }
            .filter { it["type"].asInt == type && it["class_id"].asInt == category }
            .map { it["id"].asLong }.chunked(db["pageSize"].asInt)[page - 1]
    }
}

/** Waits (running the main looper) until the value passes [ok]. */
fun <T> LiveData<T>.await(ok: (T?) -> Boolean = { it != null }): T? {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (ok(value)) return value
        Thread.sleep(10)
    }
    throw AssertionError("no value")
}

/** A copy of the server stand-in's data file that [edit] changed. */
fun editedData(edit: (String) -> String): File =
    File.createTempFile("data", ".json").apply { writeText(edit(File("stubs/server/data.json").readText())) }

/** Runs [block] with the app pointed at a server stand-in whose data file [edit] changed. */
fun withData(edit: (String) -> String, block: () -> Unit) {
    val server = AppServer(0, editedData(edit)).start()
    API.BASE_URL = server.base
    try {
        block()
    } finally {
        server.stop()
    }
}
