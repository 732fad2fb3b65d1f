package com.bravavik.android.ng;

/** Answer of a file download: the saved file's uri text, or a failure. */
public interface a_2 {
    void OnResult(String path);

    void OnFailed();
}
