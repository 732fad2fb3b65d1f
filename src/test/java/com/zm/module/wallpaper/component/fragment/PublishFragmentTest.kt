/*
 * Drives the publish flow under Robolectric, end to end. Picking a picture through PictureSelector
 * must start UploadImgActivity. That screen's submit button sends the file to the server
 * ServerRule starts for the test and points API.BASE_URL at. The test then reads the file back
 * over HTTP and compares it byte for byte with the picked one.
 */
package com.zm.module.wallpaper.component.fragment

import android.view.View
import com.luck.picture.lib.PictureSelector
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.component.activity.UploadImgActivity
import com.zm.module.wallpaper.viewmodel.ServerRule
import configs.API
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PublishFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @Before
    fun setUp() = freshHelper()

    @Test
    fun aPickedPictureIsUploadedAndTheServerHoldsIt() {
        open("/module_publish/index").click(R.id.tv_publish_graphic)
        val picked = picture("mine.png", 5, 4)
        PictureSelector.pick(picked)
        // nextStartedActivity takes the intent the application recorded. The same intent is handed
        // to buildActivity below, so the upload screen gets whatever extras the pick put in it.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(UploadImgActivity::class.java.name, intent.component!!.className)
        val upload = Robolectric.buildActivity(UploadImgActivity::class.java, intent).setup().get()
        upload.findViewById<View>(R.id.tv_upload_submit).performClick()
        // The deadline is wall-clock time and the loop ends quietly when it passes. An upload that
        // never finishes the screen is then caught by the byte comparison below, not by a timeout.
        val end = System.currentTimeMillis() + 10000
        while (!upload.isFinishing && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        // The stored copy is fetched from the server the rule started, at the path files/u1.png
        // under API.BASE_URL.
        assertArrayEquals(picked.readBytes(), URL(API.BASE_URL + "files/u1.png").readBytes())
    }
}
