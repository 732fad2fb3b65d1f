/*
 * Stand-in for PictureSelector's result listener (com.luck.picture.lib.listener.OnResultCallbackListener),
 * which no registry here serves at the version the code is written for: gets the picked entries, or the
 * user's cancel.
 */
package com.luck.picture.lib.listener

interface OnResultCallbackListener<T> {
    fun onResult(result: MutableList<T>?)
    fun onCancel()
}
