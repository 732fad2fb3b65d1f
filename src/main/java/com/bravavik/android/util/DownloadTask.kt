package com.bravavik.android.util

import android.os.Handler
import android.os.Looper
import java.io.File

/** Downloads [url] into [file]; [callback] hears the percentage, then success or error. */
class DownloadTask(private val url: String, private val file: File, private val callback: DownloadCallback) {

    fun execute() {
        FileDownloader.download(url, file, Handler(Looper.getMainLooper()), callback::onProgress) { ok ->
            if (ok) callback.onSuccess() else callback.onError()
        }
    }
}
