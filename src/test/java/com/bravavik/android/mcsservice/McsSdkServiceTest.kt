package com.bravavik.android.mcsservice

import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class McsSdkServiceTest {
    private val received = mutableListOf<Bundle?>()
    private val stub = object : McsSdkServiceStub() {
        override fun sendBundle(values: Bundle?) {
            received.add(values)
        }
    }

    /** A binder of another process: no local interface, its transactions reach the stub. */
    private val remote = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.setDataPosition(0)
            return stub.transact(code, data, reply, flags)
        }
    }

    @Test
    fun localBinderGivesTheStubItself() {
        assertSame(stub, McsSdkServiceStub.asInterface(stub))
        assertNull(McsSdkServiceStub.asInterface(null))
    }

    @Test
    fun bundleSentThroughTheProxyReachesSendBundle() {
        val service = McsSdkServiceStub.asInterface(remote)
        assertTrue(service is McsSdkServiceProxy)
        service.sendBundle(Bundle().apply { putString("event", "open") })
        service.sendBundle(null)
        assertEquals("open", received[0]!!.getString("event"))
        assertNull(received[1])
    }
}
