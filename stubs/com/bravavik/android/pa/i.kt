/*
 * Stand-in for PictureSelector's result listener (called here as com.bravavik.android.pa.i), which no
 * registry here serves: gets the picked entries, or the user's cancel.
 */
package com.bravavik.android.pa

interface i<T> {
    fun onResult(result: MutableList<T>?)
    fun onCancel()
}
