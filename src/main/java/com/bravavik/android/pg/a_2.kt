package com.bravavik.android.pg

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/** Downloads [url] into [file]; [callback] hears the percentage, then success or error. */
class a_2(private val url: String, private val file: File, private val callback: b) {

    fun execute() {
        val main = Handler(Looper.getMainLooper())
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            main.post { callback.onError() }
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback.onError() }
            }

            override fun onResponse(call: Call, response: Response) {
                val ok = try {
                    response.use { save(it) { p -> main.post { callback.onProgress(p) } } }
                } catch (e: IOException) {
                    false
                }
                main.post { if (ok) callback.onSuccess() else callback.onError() }
            }
        })
    }

    private fun save(response: Response, progress: (Int) -> Unit): Boolean {
        val body = response.body ?: return false
        if (!response.isSuccessful) return false
        val total = body.contentLength()
        var done = 0L
        body.byteStream().use { input ->
            file.outputStream().use { out ->
                val buf = ByteArray(8192)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    done += n
                    if (total > 0) progress((done * 100 / total).toInt())
                }
            }
        }
        return true
    }

    companion object {
        private val client = OkHttpClient()
    }
}
