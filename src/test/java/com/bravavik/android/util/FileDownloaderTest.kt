package com.bravavik.android.util

import android.net.Uri
import android.os.Environment
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FileDownloaderTest {
    private val body = ByteArray(100_000) { (it % 251).toByte() }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            if (ex.requestURI.path == "/ring/a") {
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            } else ex.sendResponseHeaders(404, -1)
            ex.close()
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    private class Result : FileDownloader.Callback {
        val progress = ArrayList<Int>()
        var uri: Uri? = null
        var failed = false
        override fun run(index: Int) { progress += index }
        override fun failed() { failed = true }
        override fun success(uri: Uri?) { this.uri = uri }
    }

    private fun download(path: String): Result {
        val result = Result()
        FileDownloader.getInstance().with(RuntimeEnvironment.getApplication()).fileName("/a.mp3")
            .directory("Music/xdbz").url("http://${server.address.hostString}:${server.address.port}$path").callback(result).start()
        val end = System.currentTimeMillis() + 10_000
        while (result.uri == null && !result.failed && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun downloadsIntoTheFolderWithProgress() {
        val result = download("/ring/a")
        val file = File(Environment.getExternalStorageDirectory(), "Music/xdbz/a.mp3")
        assertEquals(Uri.fromFile(file), result.uri)
        assertArrayEquals(body, file.readBytes())
        assertEquals(100, result.progress.last())
        assertTrue(result.progress.size > 1 && result.progress == result.progress.sorted())
    }

    @Test
    fun reportsFailureForMissingFile() {
        val result = download("/missing")
        assertTrue(result.failed)
        assertFalse(File(Environment.getExternalStorageDirectory(), "Music/xdbz/a.mp3").exists())
    }
}
