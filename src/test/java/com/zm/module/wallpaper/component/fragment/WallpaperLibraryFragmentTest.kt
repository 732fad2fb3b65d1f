/*
 * Tests the auto-change wallpaper library screen in several cases: adding gallery pictures,
 * refusing when full, deleting the last item, and fetching recommended wallpapers. The library
 * lives in the aw_wallpaper_data preference as a Gson list of WallpaperData; stored() reads it
 * back as paths, and shown() counts the list adapter's items. The auto-change tests schedule an
 * alarm through AutoChangeWallpaperHelper and fire it on the shadow AlarmManager. They then check
 * whether WallpaperShadow recorded a home bitmap.
 */
package com.zm.module.wallpaper.component.fragment

import android.app.AlarmManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravavik.android.util.GsonUtils
import com.luck.picture.lib.PictureSelector
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.data.WallpaperData
import com.zm.module.wallpaper.util.AutoChangeWallpaperHelper
import com.zm.module.wallpaper.viewmodel.ServerRule
import com.zm.module.wallpaper.viewmodel.withData
import configs.getSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperLibraryFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @Before
    fun setUp() = freshHelper()

    private fun library() = open("/module_publish/auto_wallpaper/library")

    /**
     * Counts adapter items rather than laid-out children, so it works before the list has been
     * measured.
     */
    private fun shown(screen: androidx.fragment.app.Fragment) =
        screen.requireView().findViewById<RecyclerView>(R.id.recycler_wallpaper_lib).adapter!!.itemCount

    /** The paths the preferences hold. */
    private fun stored(): List<String?> =
        Kue.kue.getSp().getString("aw_wallpaper_data", null)?.let { GsonUtils.fromJsonList(it, WallpaperData::class.java).map { w -> w.path } } ?: emptyList()

    @Test
    fun addingPicturesFromTheGalleryShowsAndStoresThem() {
        val screen = library()
        screen.click(R.id.add_wallpaper)
        val picked = listOf(picture("a.png", 2, 2), picture("b.png", 2, 2))
        PictureSelector.pick(*picked.toTypedArray())
        assertEquals(2, shown(screen))
        // The stored paths must follow the order in which the pictures were picked.
        assertEquals(picked.map { it.path }, stored())
    }

    @Test
    fun aFullLibraryRefusesToOpenTheGallery() {
        val path = picture("a.png", 2, 2).path
        // Saving 49 items directly counts as a full library. Tapping add must then show the full
        // toast, leave PictureSelector.open null, and keep all 49 shown.
        AutoChangeWallpaperHelper.saveWallpaperList(List(49) { WallpaperData(path) })
        val screen = library()
        screen.click(R.id.add_wallpaper)
        assertEquals("壁纸库已满", ShadowToast.getTextOfLatestToast())
        assertNull(PictureSelector.open)
        assertEquals(49, shown(screen))
    }

    @Test
    fun deletingTheLastPictureEmptiesTheLibraryAndTurnsAutoChangeOff() {
        AutoChangeWallpaperHelper.saveWallpaperList(listOf(WallpaperData(picture("a.png", 2, 2).path)))
        val auto = open("/module_publish/auto_wallpaper")
        // The switch is turned on first, so the test can check that deleting the last picture
        // turns it off again.
        auto.click(R.id.aw_switch)
        auto.click(R.id.aw_item_add)
        idle()
        // The library screen opened from the auto-change screen is looked up by its route tag in
        // the current activity's manager.
        val screen = com.zm.common.router.KueRouter.context!!.supportFragmentManager.findFragmentByTag("/module_publish/auto_wallpaper/library")!!
        // The toolbar's right button switches the list into edit mode, whose label is asserted
        // next and which shows the delete icons.
        screen.click(R.id.toolbar_right)
        assertEquals("完成", screen.requireView().findViewById<TextView>(R.id.toolbar_right).text)
        val list = screen.requireView().findViewById<RecyclerView>(R.id.recycler_wallpaper_lib)
        // A RecyclerView creates no child views until it is measured and laid out; getChildAt(0)
        // relies on this pass.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).findViewById<View>(R.id.iv_del_wallpaper).performClick()
        idle()
        assertEquals(0, shown(screen))
        assertEquals(emptyList<String>(), stored())
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.wait_add_wallpaper).visibility)
        assertFalse(auto.requireView().findViewById<CheckBox>(R.id.aw_switch).isChecked)
        assertFalse(AutoChangeWallpaperHelper.isAutoOpen()!!)
    }

    /** Turns auto-change on and fires its alarm. */
    private fun fireAutoChange() {
        AutoChangeWallpaperHelper.setAutoOpen(true)
        AutoChangeWallpaperHelper.scheduleAutoChange(app)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // single() fails unless scheduleAutoChange left exactly one alarm.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idle()
    }

    /** Runs the main looper until [ok] holds, 10 s at most. */
    private fun until(ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // Unlike waitFor, this does not throw on timeout; the caller's next assertion reports the
        // failure.
        while (!ok() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun failedDownloadsStillEndTheRecommendationAndTheAlarmSetsNothing() {
        // Every "type":2 entry in the edited copy gets a pic URL on loopback port 1. Every
        // download therefore fails, while the list itself still arrives.
        withData({ it.replace("\"type\":2,", "\"type\":2,\"pic\":\"http://127.0.0.1:1/p.png\",") }) {
            // home is a companion field shared by all tests, so it is reset before its absence is
            // checked.
            WallpaperShadow.home = null
            val screen = library()
            screen.click(R.id.tv_recommend_wallpaper)
            until { shown(screen) > 0 }
            assertEquals(11, shown(screen))
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            // The 11 items are still shown and stored, but each has a null path. With no file to
            // use, the alarm below must set no wallpaper.
            assertEquals(List(11) { null }, stored())
            fireAutoChange()
            assertNull(WallpaperShadow.home)
        }
    }

    @Test
    fun leavingBeforeTheRecommendationsArriveDropsThem() {
        open("/module_publish/auto_wallpaper")
        KueRouter.push("/module_publish/auto_wallpaper/library", anim = false) // closes at once
        idle()
        val screens = KueRouter.context!!.supportFragmentManager
        screens.findFragmentByTag("/module_publish/auto_wallpaper/library")!!.click(R.id.tv_recommend_wallpaper)
        Thread.sleep(1000) // the answer is on its way to the main thread
        // Going back and executing the pop before idle runs means the queued answer reaches a
        // screen already gone. The preference must then stay empty.
        KueRouter.back()
        screens.executePendingTransactions()
        idle()
        assertEquals(emptyList<String>(), stored())
    }

    @Test
    fun recommendedWallpapersAreDownloadedIntoTheLibraryOnceEachAlsoAgainAndTheAlarmSetsOne() {
        val screen = library()
        val list = screen.requireView().findViewById<RecyclerView>(R.id.recycler_wallpaper_lib)
        // Round one fetches 11 items and deletes them all. Round two fetches again while the files
        // already exist and must still store 11 non-empty files under the external files
        // directory.
        for (round in 1..2) {
            // the second time the files are on the device already
            screen.click(R.id.tv_recommend_wallpaper)
            until { shown(screen) > 0 }
            assertEquals(11, shown(screen))
            val files = stored().map { File(it!!) }
            assertEquals(11, files.size)
            assertTrue(files.all { it.length() > 0 && it.path.startsWith(app.getExternalFilesDir(null)!!.path) })
            if (round == 2) break
            screen.click(R.id.toolbar_right)
            repeat(11) {
                // The list is measured and laid out again before each delete, since removing an
                // item changes which view is child 0.
                list.measure(0, 0)
                list.layout(0, 0, 1080, 1920)
                list.getChildAt(0).findViewById<View>(R.id.iv_del_wallpaper).performClick()
            }
        }
        fireAutoChange()
        // After real downloads, the fired alarm must set a home bitmap.
        assertNotNull(WallpaperShadow.home)
    }
}
