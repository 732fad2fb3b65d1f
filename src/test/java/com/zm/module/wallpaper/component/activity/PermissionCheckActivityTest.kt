/*
 * Clicks each row of the permission guide screen and reads back, from Robolectric's activity
 * shadow, the intent that the click started. It also checks that the set-lock button ends the
 * screen with RESULT_OK. JUnit makes a new instance for each test method, so each test gets its
 * own activity from the field initializer.
 */
package com.zm.module.wallpaper.component.activity

import android.app.Activity
import android.content.ComponentName
import android.provider.Settings
import android.view.View
import com.zm.module.wallpaper.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionCheckActivityTest {
    private val activity = Robolectric.buildActivity(PermissionCheckActivity::class.java).setup().get()

    /**
     * Returns the started intent's action, or its component class name when it has none, so
     * settings actions and explicit pages compare as plain strings. Reading nextStartedActivity
     * takes the intent off the queue, so each call sees only its own click.
     */
    private fun open(row: Int): String? {
        activity.findViewById<View>(row).performClick()
        return shadowOf(activity).nextStartedActivity.run { action ?: component!!.className }
    }

    @Test
    fun eachRowOpensItsSettingsPage() {
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, open(R.id.tv_permission_suspend))
        // no vendor permission editor here: the app's own details page instead
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open(R.id.tv_permission_lock))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open(R.id.tv_permission_background))
        // no MIUI auto-start page here: the details page; on MIUI, that page
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open(R.id.tv_permission_auto))
        val miui = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        // Registering this page in the shadow package manager makes it resolvable, so the same row
        // now opens it. This has to come after the check above, which needs the page to be absent.
        shadowOf(activity.packageManager).addActivityIfNotPresent(miui)
        assertEquals(miui.className, open(R.id.tv_permission_auto))
    }

    @Test
    fun setLockReturnsOk() {
        activity.findViewById<View>(R.id.tv_set_lock).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
