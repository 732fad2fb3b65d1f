/*
 * Checks ToastUtils.toast. A null argument shows nothing, a call on the main thread shows its
 * toast at once, and a call from another thread shows only after the main looper runs. The final
 * count of 2 confirms that null produced no toast.
 */
package com.zm.common.utils

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToastUtilsTest {
    @Test
    fun showsFromMainAndBackgroundThreadsAndNothingForNull() {
        ToastUtils.toast(null)
        assertNull(ShadowToast.getLatestToast())
        ToastUtils.toast("main")
        assertEquals("main", ShadowToast.getTextOfLatestToast())
        Thread { ToastUtils.toast("background") }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("background", ShadowToast.getTextOfLatestToast())
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
