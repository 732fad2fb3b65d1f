package com.zm.common.utils

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Shows queued dialogs one at a time once started: the highest priority first (equal priorities
 * in the order put), the next when the shown one is gone.
 */
class DialogPool {
    class PriorityDialog(val dialog: DialogFragment, val tag: String, val manager: FragmentManager, val priority: Int)

    private val queue = mutableListOf<PriorityDialog>()
    private var started = false
    private var showing: PriorityDialog? = null

    fun put(dialog: PriorityDialog): DialogPool {
        queue.add(dialog)
        next()
        return this
    }

    fun start(): DialogPool {
        started = true
        next()
        return this
    }

    private fun next() {
        if (!started || showing != null) return
        val d = queue.maxByOrNull { it.priority } ?: return
        queue.remove(d)
        showing = d
        d.dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) Handler(Looper.getMainLooper()).post {
                showing = null
                next()
            }
        })
        d.dialog.show(d.manager, d.tag)
    }
}
