package com.bravavik.android.codec

import android.graphics.SurfaceTexture
import android.view.Surface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingEgl.Egl14::class, RecordingEgl.Ext::class])
class CodecTest {
    @Test
    fun convertsBetweenAudioSizesAndTime() {
        // one second of 16-bit stereo at 44.1 kHz
        assertEquals(1_000_000L, AudioTimeUtils.bytesToUs(176_400, 2, 44_100))
        assertEquals(1_000_000L, AudioTimeUtils.shortsToUs(88_200, 2, 44_100))
        assertEquals(176_400, AudioTimeUtils.usToBytes(1_000_000L, 2, 44_100))
        assertEquals(88_200, AudioTimeUtils.usToShorts(1_000_000L, 2, 44_100))
        // a part of a sample rounds up to a whole byte
        assertEquals(1, AudioTimeUtils.usToBytes(1L, 1, 44_100))
    }

    @Test
    fun encoderDrawsFramesOnItsWindowSurface() {
        RecordingEgl.calls.clear()
        val encoder = SurfaceEncoder(Surface(SurfaceTexture(0)))
        assertEquals(listOf("makeCurrent"), RecordingEgl.calls)

        encoder.writeFrame(40_000L)
        assertEquals(listOf("makeCurrent", "time 40000000", "swap"), RecordingEgl.calls)

        encoder.release()
        assertEquals(listOf("destroySurface", "makeCurrent none", "terminate"), RecordingEgl.calls.drop(3))
    }
}
