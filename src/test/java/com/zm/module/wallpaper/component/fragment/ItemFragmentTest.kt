/*
 * Tests the wallpaper tab's list pages against the server held by ServerRule. Each test opens the
 * home screen, selects a pager page and waits for its category tabs and first media rows. It then
 * clicks rows, pulls to refresh, scrolls or picks ringtone menu entries, and checks the fragment's
 * lists, its PAGER counter, the screens it starts and the system ringtone. withData rewrites the
 * served data by plain string replacement for the length of one block. After each test the homes
 * are closed and ads disabled, so the next test starts with neither.
 */
package com.zm.module.wallpaper.component.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bravavik.android.util.SpUtils
import com.gl.lib_ad.AdManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.component.activity.TikTokActivity
import com.zm.module.wallpaper.component.activity.WallListActivity
import com.zm.module.wallpaper.viewmodel.ServerRule
import com.zm.module.wallpaper.viewmodel.withData
import kotlinx.android.synthetic.main.fragment_wallpaper.viewpager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ItemFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @After
    fun close() {
        closeHomes()
        AdManager.disableAds()
    }

    /** Page [i] of the wallpaper tab once its first media arrived. */
    private fun page(i: Int): ItemFragment {
        val home = openHome()
        home.viewpager.currentItem = i
        val item = home.fragments[i] as ItemFragment
        // A view holder exists only once the row has been laid out, so the wait covers both the
        // data and row 0 being bound.
        waitFor { item.recycleList.isNotEmpty() && row(item, 0, R.id.recyclerView) != null }
        return item
    }

    private fun row(item: ItemFragment, pos: Int, list: Int = R.id.recyclerView) =
        item.requireView().findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(pos)?.itemView

    /** Picks [text] in the menu on screen. */
    private fun choose(text: String) {
        val rows = ArrayList<View>()
        waitFor {
            // findViewsWithText appends every view whose text contains [text], ignoring case, so
            // the list is filled in place once the dialog shows the entry; the first match is
            // clicked.
            ShadowDialog.getLatestDialog()?.window?.decorView?.findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT)
            rows.isNotEmpty()
        }
        rows[0].performClick()
    }

    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun videoPageListsCategoriesAndMedia() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val item = page(0)
        // Page 0 lists categories 11 and 12, in that order.
        assertEquals(listOf(11, 12), item.tabList.map { it.getId() })
        // The expected list alternates with the page counter: PAGER 1 gives list 1, PAGER 2 gives
        // list 2, and PAGER 3 gives list 1 again.
        assertEquals(rule.ids(1, 11, (item.PAGER - 1) % 2 + 1), item.recycleList.map { it.id })
        assertEquals(item.recycleList[0].title, row(item, 0)!!.findViewById<TextView>(R.id.title).text)
        // the browse screen opens on the item, with the host's wallpaper service
        row(item, 0)!!.performClick()
        // The row click starts TikTokActivity from the host activity, so its intent is taken from
        // that activity's shadow.
        val browse = Robolectric.buildActivity(TikTokActivity::class.java, shadowOf(item.requireActivity()).nextStartedActivity).setup().get()
        waitFor { (browse.findViewById<View>(R.id.vvp) as ViewPager).childCount > 0 }
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        // Pages of six: a page of four fills only two rows of the grid, too few to scroll past half.
        withData({ it.replace("\"pageSize\":4", "\"pageSize\":6") }) {
            val item = page(0)
            val pager = item.PAGER
            assertEquals(6, item.recycleList.size)
            // A 5000 px scroll reaches the end of the grid; the next page is appended, 6 + 6 = 12
            // items, and PAGER grows by one.
            item.requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, 5000)
            waitFor { item.recycleList.size == 12 }
            assertEquals(pager + 1, item.PAGER)
            // two pulls in a row: each reloads the list with the next page and ends
            val refresh = item.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            // Each pull replaces the list with the following page, back to 6 items, and the
            // refresh has to end: PAGER becomes pager + 2 after the first pull and pager + 3 after
            // the second.
            for (n in 2..3) {
                refresh.autoRefresh()
                waitFor { item.PAGER == pager + n && item.recycleList.size == 6 && refresh.state == RefreshState.None }
            }
        }
    }

    @Test
    fun pullingAnEmptyListEnds() {
        // Moving category 11's media to 13 leaves the first tab's list empty.
        withData({ it.replace("\"class_id\":11", "\"class_id\":13") }) {
            val item = openHome().fragments[0] as ItemFragment
            waitFor { item.tabList.isNotEmpty() }
            Thread.sleep(500) // the first tab's empty page
            shadowOf(Looper.getMainLooper()).idle()
            val refresh = item.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            refresh.autoRefresh()
            // Five seconds of looper time; the refresh must return to None even though the server
            // sent nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertEquals(RefreshState.None, refresh.state)
            assertTrue(item.recycleList.isEmpty())
        }
    }

    @Test
    fun aCategoryOpensItsListScreen() {
        val item = page(0)
        // Row 1 of tab_recycle is the second category, 12, whose list screen is titled "动漫" and
        // shows the first list for that category.
        row(item, 1, R.id.tab_recycle)!!.performClick()
        val intent = shadowOf(item.requireActivity()).nextStartedActivity
        val list = Robolectric.buildActivity(WallListActivity::class.java, intent).setup().get()
        assertEquals("动漫", list.findViewById<TextView>(R.id.titleTV).text.toString())
        waitFor { list.recycleList.isNotEmpty() }
        assertEquals(rule.ids(1, 12, 1), list.recycleList.map { it.id })
        list.findViewById<View>(R.id.back).performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun theRingtoneListSetsARingWithNoAd() {
        grantStorage()
        val item = page(2)
        // On page 2, tab_recycle row 0 opens a list screen whose set_ring button, with no ad
        // enabled, goes straight to the ring menu.
        row(item, 0, R.id.tab_recycle)!!.performClick()
        val list = Robolectric.buildActivity(WallListActivity::class.java, shadowOf(item.requireActivity()).nextStartedActivity).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.set_ring).performClick()
        choose("来电铃声")
        val app = RuntimeEnvironment.getApplication()
        waitFor { RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null }
        // The ring is the file whose path is stored in SpUtils under "ring_path".
        assertEquals(Uri.fromFile(File(SpUtils.getString("ring_path", null)!!)), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
    }

    @Test
    fun withNoAdSetAsRingOpensTheMenuAndTheDownloadMayOutliveThePage() {
        grantStorage()
        val item = page(2)
        row(item, 0)!!.findViewById<View>(R.id.set_ring).performClick()
        choose("来电铃声")
        // ring_path is read after the homes are closed, so it was already stored when the menu
        // entry was picked, before the download finished.
        closeHomes() // the user leaves while the ring downloads
        val file = File(SpUtils.getString("ring_path", null)!!)
        waitFor { file.isFile }
        // Once the file exists, more time passes so the download can finish writing before its
        // size is checked.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(file.length() > 0)
    }

    @Test
    fun aRingtonePlaysAndStops() {
        // A 30-second duration keeps the ring playing while the test checks it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30000, 0) }
        val item = page(2)
        row(item, 0)!!.performClick()
        waitFor { item.mediaPlayer.isPlaying }
        assertEquals(item.recycleList[0].videoUrl, item.currentMP3)
        // A second click on the playing row stops it.
        row(item, 0)!!.performClick()
        assertFalse(item.mediaPlayer.isPlaying)
    }

    @Test
    fun setAsRingStoresTheFileAndSetsTheRing() {
        val app = RuntimeEnvironment.getApplication()
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        storage.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        AdManager.enableAd("in_set_video")
        val item = page(2)
        val activity = item.requireActivity()
        // Taps set_ring, ends the ad, answers any pending for-result start (here the storage
        // permission request) with an empty result, then idles.
        val setRing = {
            row(item, 0)!!.findViewById<View>(R.id.set_ring).performClick()
            item.requireView().findViewById<ViewGroup>(R.id.frame_ad).getChildAt(0).performClick() // the ad, watched to its end
            shadowOf(activity).nextStartedActivityForResult?.let { shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent()) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        setRing()
        // With storage still denied, the empty answer leaves the request refused and the toast
        // appears instead of the menu.
        assertEquals("需要存储权限", ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(*storage)
        // Once storage is granted, the same steps reach the ring menu.
        setRing()
        choose("来电铃声")
        waitFor { RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null }
        val file = File(SpUtils.getString("ring_path", null)!!)
        assertTrue(file.isFile)
        assertEquals(Uri.fromFile(file), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
    }
}
