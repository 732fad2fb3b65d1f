/*
 * Checks which start JiGuangReceiver makes when a notification is opened. Extras holding a jumpUri
 * start MainActivity with that route in "push". Other JSON, an empty string or null start
 * MainActivity without "push". Malformed JSON starts nothing. Each call to started() consumes one
 * queued intent, so every check sees only its own start.
 */
package com.ys.peaswalk.push.jiguang

import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.ys.peaswalk.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JiGuangReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun openedNotificationWithAJumpUriStartsTheAppWithIt() {
        // Goes through the real broadcast path; idling the looper lets the receiver run before the
        // intent is read.
        app.sendBroadcast(Intent(JPushMessageReceiver.NOTIFICATION_OPENED).setPackage(app.packageName)
            .putExtra(JPushMessageReceiver.EXTRA_EXTRA, "{\"jumpUri\":\"/module_mine/index/login\"}"))
        shadowOf(Looper.getMainLooper()).idle()
        val intent = started()!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("/module_mine/index/login", intent.getStringExtra("push"))
    }

    @Test
    fun otherOrNoExtrasStartTheAppAndBadJsonStartsNothing() {
        val receiver = JiGuangReceiver()
        // Each pass consumes its own intent, so an assertion cannot pass because of an earlier
        // start.
        for (extras in listOf("{\"a\":1}", "", null)) {
            receiver.onNotifyMessageOpened(app, NotificationMessage(notificationExtras = extras))
            val intent = started()!!
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            assertFalse(intent.hasExtra("push"))
        }
        receiver.onNotifyMessageOpened(app, NotificationMessage(notificationExtras = "{bad"))
        // Nothing is queued, because "{bad" does not parse as JSON.
        assertNull(started())
    }
}
