package com.bravavik.android.sg

/** Tells whether an operation popup may be shown now. */
interface a_2 {
    fun a(): Boolean
}
