package com.bravavik.android.listener;

/** Answer of a file download: the saved file's uri text, or a failure. */
public interface DownloadResultListener {
    void OnResult(String path);

    void OnFailed();
}
