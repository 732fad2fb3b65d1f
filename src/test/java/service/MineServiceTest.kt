/*
 * Starting MineServiceImpl with the application must fill UserLiveData and CoinInfoLiveData from
 * the server and set Constants.INVITE_CODE. Both LiveData are nulled first, so await, which stops
 * at the first non-null value, cannot pass on leftovers from an earlier test.
 */
package service

import com.zm.common.BaseApplication
import com.zm.module.wallpaper.viewmodel.ServerRule
import com.zm.module.wallpaper.viewmodel.await
import configs.Constants
import livedata.CoinInfoLiveData
import livedata.UserLiveData
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineServiceTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun startingTheMineServiceLoadsTheUserAndCoins() {
        UserLiveData.value = null
        CoinInfoLiveData.value = null
        MineServiceImpl().init(BaseApplication.app)
        assertEquals(1001, UserLiveData.await())
        assertEquals("PW1001", Constants.INVITE_CODE)
        assertEquals("0.12", CoinInfoLiveData.await()!!.money)
    }
}
