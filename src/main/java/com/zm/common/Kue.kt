package com.zm.common

import android.content.Context

/**
 * Holds the application context for the framework helpers (HTTP, preferences). Set up at
 * application start by [BaseApplication].
 */
class Kue(val context: Context) {
    companion object {
        lateinit var kue: Kue
    }
}
