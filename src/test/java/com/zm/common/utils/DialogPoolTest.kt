/*
 * Checks that a DialogPoolManager pool queues dialogs by priority. create("t") is called three
 * times here, and the dialogs put through the first two calls are shown after the third call's
 * start. Before start nothing is shown. After start only the priority-2 dialog is added. When it
 * is dismissed, the priority-1 dialog follows.
 */
package com.zm.common.utils

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogPoolTest {
    @Test
    fun showsByPriorityOneAtATimeAfterStart() {
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        val low = DialogFragment()
        val high = DialogFragment()
        DialogPoolManager.create("t").put(DialogPool.PriorityDialog(low, "low", fm, 1))
        DialogPoolManager.create("t").put(DialogPool.PriorityDialog(high, "high", fm, 2))
        fm.executePendingTransactions()
        // Putting a dialog alone shows nothing.
        assertFalse(low.isAdded || high.isAdded)
        DialogPoolManager.create("t").start()
        fm.executePendingTransactions()
        assertTrue(high.isAdded && !low.isAdded)
        high.dismiss()
        fm.executePendingTransactions()
        // The next dialog is shown through the main looper, so the looper is idled between the two
        // transaction runs.
        shadowOf(Looper.getMainLooper()).idle()
        fm.executePendingTransactions()
        assertTrue(low.isAdded)
    }
}
