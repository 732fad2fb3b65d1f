package com.bravavik.android.operate

/** Tells whether an operation popup may be shown now. */
interface OperateChecker {
    fun canShow(): Boolean
}
