/*
 * Runs the full-screen browse activity end to end against the server held by ServerRule. Each test
 * routes in through KueRouter with one media item's extras and builds the activity that was
 * started. It then taps page buttons, ends ads, picks menu entries and answers result requests by
 * hand. The main looper moves in 200 ms steps, and `until` polls for work that finishes off the
 * main thread, such as downloads and server calls. Results are read from shadows, SpUtils, files
 * under external storage and the system ringtone settings.
 */
package com.zm.module.wallpaper.component.activity

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.WallpaperManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.bravavik.android.util.SpUtils
import com.gl.lib_ad.AdManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.zm.common.router.KueRouter
import livedata.CoinInfoLiveData
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.component.fragment.WallpaperShadow
import com.zm.module.wallpaper.adapter.TiktokAdapter
import com.zm.module.wallpaper.data.MediaBean
import com.zm.module.wallpaper.dialog.CoinDialog
import com.zm.module.wallpaper.dialog.PermissionShowDialog
import com.zm.module.wallpaper.dialog.PermissionSuccDialog
import com.zm.module.wallpaper.dialog.ShareDialog
import com.zm.module.wallpaper.service.VideoLiveWallpaper2
import com.zm.module.wallpaper.viewmodel.ServerRule
import com.zm.module.wallpaper.viewmodel.WallPaperModel
import com.zm.module.wallpaper.viewmodel.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import xyz.doikki.videoplayer.player.VideoView
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TikTokActivityTest {
    @get:Rule
    val rule = ServerRule()
    /**
     * Getters, so each read asks Robolectric afresh; ext is the external storage root, where
     * downloaded media lands under nrqf and Music/nrqf2.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val ext get() = Environment.getExternalStorageDirectory()

    @Before
    fun reset() {
        // Every media player reports a 1000 ms duration and no preparation delay, so videos can
        // reach the playing state within a few idles.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // These resets clear static state that would otherwise carry over from the previous test:
        // the ads, the recorded wallpapers, the router's current screen and the coin value. Tests
        // then enable only the ad slots they need, by name.
        AdManager.disableAds()
        WallpaperShadow.home = null
        WallpaperShadow.lock = null
        KueRouter.context = null // the last test's screen
        CoinInfoLiveData.value = null
    }

    /**
     * Runs the main-looper tasks that fall due within 200 ms of shadow time; longer posted delays
     * need several calls.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * Polls [ok] for up to ten seconds of wall time and fails with "timed out" after that. Each
     * round idles the looper and then really sleeps, so background threads get time to finish and
     * post their results to the main thread.
     */
    private fun until(ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    private fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Opens the browse screen the way a media list does, for item [id] of the data file. */
    private fun open(id: Long, type: Int, classId: Int, single: Boolean = false): TikTokActivity {
        // The base URL is joined directly to relative paths such as "files/", so it must end with
        // a slash.
        val base = rule.server.base
        // Only a video (type 1) gets a playable URL. Both kinds get a cover under PATH and PIC,
        // named after [id], so a test can find the downloaded file by that name.
        KueRouter.push("/module_wallpaper/BROWSE", mapOf(
            "ID" to id, "CLASS_ID" to classId, "TYPE" to type,
            "URL" to if (type == 1) "${base}files/m$id.mp4" else null, "PATH" to "${base}files/p$id.png",
            "SHARE_URL" to "${base}h5/share?id=$id", "PIC" to "${base}files/p$id.png",
            "NAME" to "item$id", "NICKNAME" to "n", "TAG" to "风景,山", "SINGLE" to single))
        // The router starts the screen from the application context, so the intent is taken from
        // the application's shadow and built into an activity by hand.
        val intent: Intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(TikTokActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun TikTokActivity.pager() = findViewById<View>(R.id.vvp) as ViewPager

    /**
     * ViewPager children keep their TiktokAdapter.ViewHolder in the view tag. The pager only holds
     * pages near the current one as children, so asking for a far page throws
     * NoSuchElementException.
     */
    private fun TikTokActivity.page(position: Int): TiktokAdapter.ViewHolder = (0 until pager().childCount)
        .map { pager().getChildAt(it).tag as TiktokAdapter.ViewHolder }.first { it.position == position }

    /**
     * Clicks the control on the page currently shown, then lets 200 ms of looper time pass.
     */
    private fun TikTokActivity.tap(id: Int) {
        page(pager().currentItem).tikTokView.findViewById<View>(id).performClick()
        idle()
    }

    /** The next screen this one asked to answer it (skipping plain starts). */
    private fun TikTokActivity.asked(): ShadowActivity.IntentForResult {
        // Each poll drains the for-result queue up to the first entry with a non-negative request
        // code; plain starts show up with a negative code and are dropped. generateSequence stops
        // at the first null, so an empty queue simply fails that round.
        var asked: ShadowActivity.IntentForResult? = null
        until {
            asked = generateSequence { shadowOf(this).nextStartedActivityForResult }.firstOrNull { it.requestCode >= 0 }
            asked != null
        }
        return asked!!
    }

    /** Watches the ad shown over the page to its end. */
    private fun TikTokActivity.closeAd() {
        // Throws NullPointerException if no ad is on screen, because getChildAt returns null for
        // an empty frame.
        findViewById<FrameLayout>(R.id.frame_ad).getChildAt(0).performClick()
        idle()
    }

    /**
     * Depth-first search in child order for a TextView whose whole text equals [text]; returns
     * null if nothing matches.
     */
    private fun View.withText(text: String): View? = if (this is TextView && this.text.toString() == text) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(text) } }

    /** Picks [item] in the bottom menu on screen. */
    private fun choose(item: String) {
        // Only the most recently shown dialog is searched; the `!!` fails the test if that dialog
        // has no such entry.
        ShadowDialog.getLatestDialog().window!!.decorView.withText(item)!!.performClick()
        idle()
    }

    /** Drags the pages up by most of the screen, as a finger does. */
    private fun swipeUp(pager: View) {
        val x = pager.width / 2f
        val t = SystemClock.uptimeMillis()
        // The event at step i sits at y = height × (0.9 − 0.08·i) and is stamped 10 ms apart. At i
        // = 10 that is 0.1 × height, so the finger drags 80% of the pager upward in 100 ms, well
        // past half a page.
        fun send(action: Int, i: Int) = pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x, pager.height * (0.9f - i * 0.08f), 0))
        send(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, i)
        send(MotionEvent.ACTION_UP, 10)
        idle()
    }

    @Test
    fun opensOnTheItemThenLoadsMoreAndSwipesToThemAndPlays() {
        val activity = open(1, 1, 11)
        val first = activity.page(0)
        // The page opened first holds the routed item itself, so the screen opens on that item and
        // not on the list's first entry.
        assertEquals(1L, first.tikTokView.mediaBean.id)
        val tags = first.tikTokView.tagLayout
        // The TAG extra "风景,山" is split at the comma, and each part is shown with a "#" in front.
        assertEquals(listOf("#风景", "#山"), (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        val player = first.container.getChildAt(0) as VideoView
        until { player.isPlaying }
        // Further pages arrive from the server after the screen opens, so the adapter count grows
        // only asynchronously.
        until { activity.pager().adapter!!.count > 1 }
        // The pages after the first are the first list for this type and category minus its first
        // id, followed by the first id of the next list.
        assertEquals(rule.ids(1, 11, 1).drop(1) + rule.ids(1, 11, 2).take(1),
            (1 until activity.pager().adapter!!.count).map { activity.page(it).tikTokView.mediaBean.id })
        swipeUp(activity.pager())
        assertEquals(1, activity.pager().currentItem)
        // The same VideoView instance moves to the new page instead of a new player being made;
        // the test then waits for it to play again.
        assertSame(player, activity.page(1).container.getChildAt(0))
        until { player.isPlaying }
    }

    @Test
    fun aSingleItemLoadsNoMore() {
        val activity = open(1, 1, 11, single = true)
        until { (activity.page(0).container.getChildAt(0) as VideoView).isPlaying }
        // Real time and then an idle give any background load a chance to return; the count stays
        // at one because SINGLE stops more items from being loaded.
        Thread.sleep(300)
        idle()
        assertEquals(1, activity.pager().adapter!!.count)
    }

    @Test
    fun setsThePictureAsWallpaperAfterItsAd() {
        AdManager.enableAd("in_set_video")
        val activity = open(12, 2, 21)
        val cover = activity.page(0).tikTokView.findViewById<ImageView>(R.id.bodyImage)
        until { cover.drawable != null }
        activity.tap(R.id.paperIv)
        activity.closeAd()
        // Both home and lock are recorded, so one tap on the picture sets it on both screens, and
        // only after the ad is ended.
        assertNotNull(WallpaperShadow.home)
        assertNotNull(WallpaperShadow.lock)
        assertEquals("桌面壁纸设置成功", ShadowToast.getTextOfLatestToast())
        CoinInfoLiveData.await() // task 54 finished: the coins were refreshed
    }

    @Test
    fun setsTheVideoAsLiveWallpaperWithSound() {
        // Storage must be granted because the video is written to external storage before the live
        // wallpaper chooser opens.
        grantStorage()
        AdManager.enableAd("in_set_video")
        val activity = open(1, 1, 11)
        activity.tap(R.id.paperIv)
        activity.closeAd()
        choose("有声音模式")
        val chooser = activity.asked()
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.action)
        // The chooser is started for a result with request code 777 and names VideoLiveWallpaper2
        // as the wallpaper to preview.
        assertEquals(777, chooser.requestCode)
        assertEquals(ComponentName(activity, VideoLiveWallpaper2::class.java),
            chooser.intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        val video = File(ext, "nrqf/m1.mp4")
        assertTrue(video.length() > 0)
        // The saved video's path and the sound choice are left in SpUtils under "path" and
        // "voice"; "有声音模式" stores voice as true.
        assertEquals(video.path, SpUtils.getString("path", null))
        assertTrue(SpUtils.getBoolean("voice", false))
        CoinInfoLiveData.await() // task 55 finished: the coins were refreshed
    }

    @Test
    fun setsTheVideoLockScreenThroughThePermissionScreens() {
        grantStorage()
        AdManager.enableAd("in_set_video")
        val activity = open(1, 1, 11)
        activity.tap(R.id.lockIv)
        activity.closeAd()
        // After the ad, the guide dialog comes first; its agree button opens
        // PermissionCheckActivity for a result.
        val guide = ShadowDialog.getLatestDialog() as PermissionShowDialog
        guide.findViewById<View>(R.id.btnAgreeMsg1).performClick()
        val check = activity.asked()
        assertEquals(PermissionCheckActivity::class.java.name, check.intent.component!!.className)
        // RESULT_OK is what that screen's set-lock button returns; it brings up the success
        // dialog, and closing that dialog leads on to the sound menu.
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, null)
        (ShadowDialog.getLatestDialog() as PermissionSuccDialog).findViewById<View>(R.id.img_close).performClick()
        idle()
        choose("无声模式")
        // The download runs off the main thread, so the test waits until the lock-screen path is
        // stored; "无声模式" stores lock_mute as true.
        until { SpUtils.getString("lock_video", null) != null }
        assertEquals(File(ext, "nrqf/m1.mp4").path, SpUtils.getString("lock_video", null))
        assertTrue(SpUtils.getBoolean("lock_mute", false))
        assertTrue(File(ext, "nrqf/m1.mp4").length() > 0)
        assertEquals("锁屏设置成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setsThePictureAsLockScreen() {
        grantStorage()
        AdManager.enableAd("in_set_video")
        val activity = open(12, 2, 21)
        activity.tap(R.id.lockIv)
        activity.closeAd()
        until { WallpaperShadow.lock != null }
        // Setting a picture on the lock screen first saves it as nrqf/p<id>.png under external
        // storage.
        assertTrue(File(ext, "nrqf/p12.png").isFile)
    }

    @Test
    fun setsTheVideoSoundAsAlarmOnceWritingSettingsIsAllowed() {
        grantStorage()
        AdManager.enableAd("in_set_video")
        val ops = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // With WRITE_SETTINGS in MODE_ERRORED the app may not write system settings, so the tap
        // asks for the settings page first, before any ad is shown.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val activity = open(1, 1, 11)
        activity.tap(R.id.set_call)
        val ask = activity.asked()
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.intent.action)
        // The grant has to be in place before the result is delivered; only then does the ad play
        // and the ring menu open.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null)
        activity.closeAd()
        choose("闹钟")
        until { RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM) != null }
        // The ring file is the video's file name with ".mp3" added, kept under Music/nrqf2.
        val ring = File(ext, "Music/nrqf2/m1.mp4.mp3")
        assertEquals(Uri.fromFile(ring), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM))
        assertTrue(ring.length() > 0)
    }

    @Test
    fun refusesTheRingWithoutStoragePermission() {
        // With storage denied, the ad plays first and then a permission request follows.
        // Robolectric records that request as a start for a result, which is why asked() finds it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AdManager.enableAd("in_set_video")
        val activity = open(1, 1, 11)
        activity.tap(R.id.set_call)
        activity.closeAd()
        val ask = activity.asked()
        // The reply carries no grant results and the permissions stay denied, so the screen shows
        // "需要存储权限" and opens no menu dialog.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent())
        idle()
        assertEquals("需要存储权限", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun sharesThePageToWeChatMomentsOrCopiesItsLink() {
        // A package with WeChat's name and signing certificate lets the WeChat SDK's checks pass,
        // so sharing goes out as a started activity.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(WECHAT_CERT))
        })
        val activity = open(1, 1, 11)
        val link = "${rule.server.base}h5/share?id=1"
        activity.tap(R.id.share)
        (activity.supportFragmentManager.findFragmentByTag("share") as ShareDialog).requireView().findViewById<View>(R.id.shareMoment).performClick()
        until { shadowOf(app).peekNextStartedActivity() != null }
        // The SDK request is rebuilt from the started intent's extras to read what was sent.
        val req = SendMessageToWX.Req(shadowOf(app).nextStartedActivity.extras)
        assertEquals(link, (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals("item1", req.message.title)
        // shareMoment sends to the timeline scene, with the page's SHARE_URL as the link and its
        // NAME as the title.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)

        // The share dialog is opened again for the second choice; the copy action writes the same
        // link to the primary clip and shows a toast.
        activity.tap(R.id.share)
        (activity.supportFragmentManager.findFragmentByTag("share") as ShareDialog).requireView().findViewById<View>(R.id.copyUrl).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(link, clip.getItemAt(0).text)
        assertEquals("复制链接到剪贴板", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun chargingAfterBothAdsFinishesTask52AndShowsTheServersCoins() {
        // Both slots are enabled, and they play one after the other; each closeAd ends one, and
        // only after the second does the coin dialog appear.
        AdManager.enableAd("in_zq_video", "in_zq_chaping")
        val activity = open(1, 1, 11)
        activity.tap(R.id.llc_charging)
        // The loading toast appears on the tap itself, before either ad is shown.
        assertEquals("正在加载视频", ShadowToast.getTextOfLatestToast())
        activity.closeAd()
        activity.closeAd()
        until { activity.supportFragmentManager.fragments.any { it is CoinDialog } }
        val dialog = activity.supportFragmentManager.fragments.single { it is CoinDialog }
        // The dialog's tip shows the coin amount the server returned, which here contains "20".
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.txt_tips).text.contains("20"))
        CoinInfoLiveData.await() // task 52 finished: the coins were refreshed
        // A fresh WallPaperModel reloads the task list from the server, so the asserted status (1
        // for task 52) is the server's state and not a cached value.
        val tasks = WallPaperModel()
        tasks.loadTasks()
        assertEquals(1, tasks.getTasks().await()!!.first { it.id == 52 }.receive_coin_status)
        dialog.requireView().findViewById<View>(R.id.img_close).performClick()
        idle()
        // Closing the dialog removes its fragment from the manager.
        assertTrue(activity.supportFragmentManager.fragments.none { it is CoinDialog })
    }

    @Test
    fun theCoinDialogComesBackWithItsCoinsWhenTheScreenIsRecreated() {
        // A plain FragmentActivity hosts the dialog, apart from the browse screen. After recreate
        // the fragment manager restores a new instance, so the "20" must survive in what the
        // fragment keeps across recreation.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        CoinDialog.newInstance("20").show(host.get().supportFragmentManager, "")
        idle()
        host.recreate()
        val dialog = host.get().supportFragmentManager.fragments.single { it is CoinDialog }
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.txt_tips).text.contains("20"))
    }

    @Test
    fun withNoAdTheRingAndTheLockScreenStartAtOnce() {
        grantStorage()
        val activity = open(1, 1, 11)
        activity.tap(R.id.set_call)
        choose("手机")
        until { RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null }
        assertEquals(Uri.fromFile(File(ext, "Music/nrqf2/m1.mp4.mp3")), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
        activity.tap(R.id.lockIv)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionShowDialog)
    }

    @Test
    fun collectingKeepsThePagesMedia() {
        val activity = open(1, 1, 11)
        until { activity.pager().adapter!!.count > 1 }
        swipeUp(activity.pager())
        activity.tap(R.id.collect)
        // operateMediaBean is private and is read by reflection. After the swipe, collect must
        // have taken page 1's bean, the very same instance, and not the bean of the page that was
        // opened.
        val kept = TikTokActivity::class.java.getDeclaredField("operateMediaBean").apply { isAccessible = true }.get(activity) as MediaBean
        assertSame(activity.page(1).tikTokView.mediaBean, kept)
    }

    companion object {
        /** The WeChat app's signing certificate, which the WeChat SDK checks before it sends. */
        const val WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }
}
