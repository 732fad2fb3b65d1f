package com.bravavik.android.pg

/** What a download ([a_2]) reports, on the main thread. */
interface b {
    fun onSuccess()
    fun onError()
    fun onProgress(progress: Int)
}
