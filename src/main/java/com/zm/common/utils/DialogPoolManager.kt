/*
 * One name always returns the same pool, never removed once made.
 */
package com.zm.common.utils

/** One [DialogPool] per name. */
object DialogPoolManager {
    private val pools = HashMap<String, DialogPool>()

    fun create(name: String): DialogPool = pools.getOrPut(name) { DialogPool() }
}
