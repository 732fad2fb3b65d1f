/*
 * Downloads a URL to a file with OkHttp and reports back through a main-thread Handler. An
 * instance is a builder: with, fileName, directory, url and callback set the fields that start
 * reads. start resolves the file under external storage and hands off to the companion's download,
 * which DownloadTask uses too. download enqueues the call, and save streams the body while
 * reporting each change in percentage. Any failure deletes the file before done(false) is posted.
 */
package com.bravavik.android.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads [url] over HTTP into external storage / [directory] / [fileName]. The callback runs on
 * the main thread: run(percent) as the percentage grows, then success(file uri) or failed(); a
 * failed download leaves no file behind.
 */
class FileDownloader private constructor() {

    interface Callback {
        fun run(index: Int)
        fun failed()
        fun success(uri: Uri?)
    }

    private var context: Context? = null
    private var fileName: String = ""
    private var directory: String = ""
    private var url: String = ""
    private var callback: Callback? = null

    fun with(context: Context?) = apply { this.context = context }
    fun fileName(name: String?) = apply { fileName = name ?: "" }
    fun directory(dir: String?) = apply { directory = dir ?: "" }
    fun url(url: String?) = apply { this.url = url ?: "" }
    fun callback(callback: Callback?) = apply { this.callback = callback }

    fun start() {
        val cb = callback
        val file = File(File(Environment.getExternalStorageDirectory(), directory), fileName)
        download(url, file, Handler(context?.mainLooper ?: Looper.getMainLooper()), { cb?.run(it) }) { ok ->
            if (ok) cb?.success(Uri.fromFile(file)) else cb?.failed()
        }
    }

    companion object {
        private val client = OkHttpClient()

        /**
         * Downloads [url] into [file] off the main thread; [main] hears the percentage as it grows,
         * then whether it worked. A failed download leaves no file behind.
         */
        internal fun download(url: String, file: File, main: Handler, progress: (Int) -> Unit, done: (Boolean) -> Unit) {
            // A malformed URL makes Request.Builder throw. That is reported as a posted failure,
            // not thrown to the caller.
            val request = try {
                Request.Builder().url(url).build()
            } catch (e: IllegalArgumentException) {
                main.post { done(false) }
                return
            }
            // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks below post
            // their results to main.
            client.newCall(request).enqueue(object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) {
                    main.post { done(false) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val ok = response.use {
                        try {
                            it.isSuccessful && save(it, file) { p -> main.post { progress(p) } }
                        } catch (e: IOException) {
                            false
                        }
                    }
                    // This also removes a partial file left by an interrupted write.
                    if (!ok) file.delete()
                    main.post { done(ok) }
                }
            })
        }

        private fun save(response: Response, file: File, progress: (Int) -> Unit): Boolean {
            val body = response.body ?: return false
            // contentLength is -1 when the server sends no length; every update then reports 0
            // until the final 100.
            val total = body.contentLength()
            file.parentFile?.mkdirs()
            var done = 0L
            var last = -1
            body.byteStream().use { input ->
                file.outputStream().use { out ->
                    val buf = ByteArray(8192)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        // For example, 4,096 of 16,384 bytes gives 25. Multiplying before dividing
                        // keeps the integer result exact.
                        val p = if (total > 0) (done * 100 / total).toInt() else 0
                        if (p != last) {
                            last = p
                            progress(p)
                        }
                    }
                }
            }
            // This guarantees a closing 100, for instance when the length was unknown.
            if (last != 100) progress(100)
            return true
        }

        /**
         * Each call returns a fresh builder, so settings never carry over between downloads; only
         * the client is shared.
         */
        @JvmStatic
        fun getInstance() = FileDownloader()
    }
}
