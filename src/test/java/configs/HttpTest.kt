/*
 * Checks both forms of a failing request made through getHttp against the ServerRule server. The
 * callback form must reach catch within 10 s; a CountDownLatch waits for it, since the callback
 * may run off the test thread. The synch form must return null.
 */
package configs

import com.zm.common.Kue
import com.zm.module.wallpaper.viewmodel.ServerRule
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun aFailingRequestReachesCatch() {
        val failed = CountDownLatch(1)
        getHttp(Kue.kue).post {
            url = "no/such/endpoint"
            then { }
            `catch` { failed.countDown() }
        }
        assertTrue(failed.await(10, TimeUnit.SECONDS))
        assertNull(Kue.kue.getHttp().post { url = "no/such/endpoint"; synch = true })
    }
}
