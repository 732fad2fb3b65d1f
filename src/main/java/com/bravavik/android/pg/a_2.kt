package com.bravavik.android.pg

import android.os.Handler
import android.os.Looper
import com.bravavik.android.util.FileDownloader
import java.io.File

/** Downloads [url] into [file]; [callback] hears the percentage, then success or error. */
class a_2(private val url: String, private val file: File, private val callback: b) {

    fun execute() {
        FileDownloader.download(url, file, Handler(Looper.getMainLooper()), callback::onProgress) { ok ->
            if (ok) callback.onSuccess() else callback.onError()
        }
    }
}
