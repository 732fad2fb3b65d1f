package com.bravavik.android.util

/** What a download ([DownloadTask]) reports, on the main thread. */
interface DownloadCallback {
    fun onSuccess()
    fun onError()
    fun onProgress(progress: Int)
}
