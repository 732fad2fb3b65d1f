package com.zm.common.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs each task off the main thread, one after another. */
class AndroidExecutor : Executor {
    override fun execute(command: Runnable) = pool.execute(command)

    private companion object {
        val pool: Executor = Executors.newSingleThreadExecutor { Thread(it, "AndroidExecutor").apply { isDaemon = true } }
    }
}
