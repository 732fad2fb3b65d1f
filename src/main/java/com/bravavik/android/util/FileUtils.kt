/*
 * File helpers: one checks that a path names an existing regular file, the other copies a file
 * over another after creating the target's folders.
 */
package com.bravavik.android.util

import java.io.File
import java.io.IOException

object FileUtils {
    @JvmStatic
    fun isFileExists(path: String?) = !path.isNullOrEmpty() && File(path).isFile

    /** Copies src to dst, making dst's folder. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(src: String, dst: String) {
        val target = File(dst)
        target.parentFile?.mkdirs()
        File(src).copyTo(target, overwrite = true)
    }
}
