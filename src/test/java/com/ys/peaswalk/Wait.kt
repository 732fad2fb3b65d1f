package com.ys.peaswalk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper until [ok] holds (10 s at most). */
fun waitFor(ok: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (ok()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** The screen on top of [activity]'s content. */
fun top(activity: FragmentActivity): Fragment? = activity.supportFragmentManager.findFragmentById(android.R.id.content)

/** Builds activities and closes them after the test, as leaving the app would. */
class Activities : ExternalResource() {
    private val started = ArrayList<ActivityController<*>>()

    fun <T : Activity> build(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).also { started += it }

    override fun after() = started.forEach { runCatching { it.pause().stop().destroy() } }
}
