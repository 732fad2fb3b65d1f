package com.bravavik.android.bridge

import android.content.Intent

/** An activity that keeps the intent it was brought back to the front with, for the hot-start splash. */
interface HotStartBridge {
    /** The kept intent, handed over once (null when there is none). */
    fun consumeIntentTask(): Intent?
}
