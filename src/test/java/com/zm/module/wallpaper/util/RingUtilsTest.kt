/*
 * Tests RingUtils.setRingtone, which reads the file path under ring_path and the type under
 * ring_type from SpUtils. Before each test, saveRing writes a 64-byte file under external storage
 * and records its path. The call must then set that file as the default sound of that type only.
 * When the write-settings app-op is errored, it must instead open the system write-settings screen
 * for a result and set nothing.
 */
package com.zm.module.wallpaper.util

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Process
import android.provider.Settings
import com.bravavik.android.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RingUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var file: File

    @Before
    fun saveRing() {
        file = File(Environment.getExternalStorageDirectory(), "Music/xdbz/a.mp3")
        // Music/xdbz does not exist in a fresh Robolectric storage, so the directories are made
        // before writing.
        file.parentFile!!.mkdirs()
        file.writeBytes(ByteArray(64) { it.toByte() })
        SpUtils.getInstance().putString("ring_path", file.path)
    }

    @Test
    fun setsTheFileAsPhoneRingOrAlarm() {
        SpUtils.getInstance().putInt("ring_type", RingtoneManager.TYPE_ALARM)
        RingUtils.setRingtone(app)
        assertEquals(Uri.fromFile(file), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM))
        // Setting the alarm sound must leave the phone ringtone untouched.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))

        SpUtils.getInstance().putInt("ring_type", RingtoneManager.TYPE_RINGTONE)
        RingUtils.setRingtone(app)
        assertEquals(Uri.fromFile(file), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
    }

    @Test
    fun asksForWriteSettingsWhenNotAllowed() {
        val ops = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Errors the write-settings app-op for this app's uid and package, which is the case the
        // test exercises.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        SpUtils.getInstance().putInt("ring_type", RingtoneManager.TYPE_RINGTONE)
        // An Activity is needed because the request is started for a result. The recorded request
        // code, 1200, is checked below.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        RingUtils.setRingtone(activity)

        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.action)
        assertEquals(1200, asked.requestCode)
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
    }
}
