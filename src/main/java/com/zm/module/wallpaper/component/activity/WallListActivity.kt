/*
 * Shows a paged list of media items for one tab and media type, puts ad slots into the list and,
 * for ring lists, plays previews and sets a chosen clip as the phone or alarm ringtone. onCreate
 * reads the type, tab and title from the launching intent, and initView then installs one of two
 * layouts, both backed by the shared recycleList: a linear list with Mp3ItemAdapter for type 3, or
 * a two-column staggered grid with MediaItemAdapter for every other type. Pages arrive through
 * ListViewModel.listData and addAllMediaData appends each one, while a scroll listener requests
 * the next page once the user has passed half the list. Ad views are fetched by loadAdView and
 * stored on the ad beans. Setting a ringtone runs setMp3ToRing, then doSetRing for permissions and
 * the type choice, then downFile when the clip is not yet on disk.
 */
package com.zm.module.wallpaper.component.activity

import ad.repository.AdConfigManager
import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.gl.lib_ad.AdManager
import com.bravavik.android.dialog.BottomMenu
import com.bravavik.android.dialog.listener.ItemSelectListener
import com.tbruyelle.rxpermissions3.Permission
import com.bravavik.android.prefkeys.EventReporter
import com.gyf.immersionbar.ImmersionBar
import com.bravavik.android.util.FileDownloader
import com.bravavik.android.util.FileUtils
import com.bravavik.android.util.SpUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zm.common.router.KueRouter
import com.zm.common.utils.LogUtils
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.adapter.MediaItemAdapter
import com.zm.module.wallpaper.adapter.Mp3ItemAdapter
import com.zm.module.wallpaper.data.MediaBean
import com.zm.module.wallpaper.data.MediaEntityItem
import com.zm.module.wallpaper.util.RingUtils
import com.zm.module.wallpaper.view.CircularProgressView
import com.zm.module.wallpaper.viewmodel.ListViewModel
import configs.Constants
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import java.io.IOException

/**
 * Reachable through this router path; it receives the ring adapter's click callbacks for
 * previewing a clip and setting it as a ringtone.
 */
@Route(path = "/module_wallpaper/list")
class WallListActivity : AppCompatActivity(), Mp3ItemAdapter.Mp3ClickListener<MediaBean> {

    /**
     * Assigned only in the grid branch of initView; loadAdView returns before touching it on the
     * ring list, where it stays uninitialized.
     */
    lateinit var mediaAdapter: MediaItemAdapter

    /**
     * 3 selects the ring list with no ad slots, 2 skips copying video url and duration, and any
     * other value gets the grid with ads; read from the intent with 1 as default.
     */
    var media_type = 1

    var tab_id = 1

    var title: String = ""

    /**
     * Page number passed to loadListData; starts at 5 and grows by one each time an idle scroll
     * lands past half of the list.
     */
    var PAGER = 5
    /**
     * True until the first non-null batch is handled, so the first batch uses fixed ad positions
     * and later batches use every fifth item.
     */
    var isFirst = true

    private val viewModel: ListViewModel by lazy { ViewModelProviders.of(this).get(ListViewModel::class.java) }
    var name = ""
    /**
     * Counts only ads actually inserted, so adList[adIndex % 3] rotates through the three names; a
     * disabled name does not advance it. Example: after two inserts the next slot uses index 2,
     * then index 0.
     */
    var adIndex = 0
    /**
     * Replaced by a fresh player for each new preview in playOnlineSound and released in
     * onDestroy.
     */
    var mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Source of the last preview started, compared so that tapping the clip that is playing stops
     * it instead of restarting it.
     */
    var currentMP3 = ""
    private val adList = mutableListOf("in_zsy_dialog", "in_zsy_dialog1", "in_zsy_dialog2")
    /**
     * One list shared by whichever adapter is installed; it is only appended to before the adapter
     * is notified, so earlier positions never shift.
     */
    var recycleList = arrayListOf<MediaBean>()
    val mRouter = KueRouter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_list)
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true, 0.3f)
            statusBarColor(android.R.color.transparent)
            navigationBarColor(R.color.white)
            init()
        }

        media_type = intent.getIntExtra("media_type", 1)
        tab_id = intent.getIntExtra("tab_id", 1)
        // The launching intent must carry a "title" string; a missing extra makes this throw.
        title = intent.getStringExtra("title")!!

        // Must follow the intent reads, because initView branches on media_type and shows title.
        initView()
    }

    /**
     * Turns one page of entities into MediaBeans appended to recycleList, with ad beans between
     * them, then refreshes the list and loads ad views near the top. A null list does nothing; an
     * empty list still clears isFirst and triggers the refresh and ad load.
     */
    private fun addAllMediaData(list: List<MediaEntityItem>?) {
        list?.let {
            if (it.isNotEmpty()) {
                // Batch indices after which an ad bean goes in the first batch; a 10-item first
                // page reads items 0-2, ad, items 3-6, ad, items 7-9.
                val firstAd = mutableListOf(2, 6)
                it.withIndex().forEach { indexValue ->
                    val mediaBean = MediaBean().apply {
                        setMediaType(media_type)
                        setId(indexValue.value.id)
                        setTitle(indexValue.value.name)
                        setNickname(indexValue.value.nickname)
                        setClass_id(indexValue.value.class_id)
                        setTag(indexValue.value.taglist)
                        setOriginalPath(indexValue.value.preface.toString())
                        setPic(indexValue.value.pic.toString())
                        hit = indexValue.value.hit
                        hitStr = indexValue.value.hitStr
                        share_url = indexValue.value.share_url
                        isCollect = indexValue.value.is_collect
                        // Type 2 items carry no video url or duration; ring items keep the url
                        // because preview and download both read videoUrl.
                        if (media_type != 2) {
                            setVideoUrl(indexValue.value.url.toString())
                            setDuration(indexValue.value.duration.toString())
                        }
                    }
                    recycleList.add(mediaBean)

                    // 非铃声列表在指定位置插入广告项
                    if (media_type != 3) {
                        // While the review flag is on, no ad beans are added at all.
                        if (!Constants.DYNC_REVIEW_STATE) {
                            if (isFirst) {
                                if (firstAd.contains(indexValue.index)) {
                                    val adConfig = adList[adIndex % 3]
                                    if (AdManager.isAdEnabled(adConfig)) {
                                        recycleList.add(MediaBean(true, adConfig))
                                        adIndex++
                                    }
                                }
                            } else {
                                // Later batches add an ad after indices 0, 5, 10 and so on; the
                                // index restarts at 0 for each batch, so every later page gets an
                                // ad right after its first item.
                                if (indexValue.index.rem(5) == 0) {
                                    val adConfig = adList[adIndex % 3]
                                    if (AdManager.isAdEnabled(adConfig)) {
                                        recycleList.add(MediaBean(true, adConfig))
                                        adIndex++
                                    }
                                }
                            }
                        }
                    }
                }
            }
            isFirst = false
            // A full refresh, since both items and ads were appended.
            findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
            if (!Constants.DYNC_REVIEW_STATE) {
                // Range 0..5 checks positions 1-5; on a first page with both ads enabled, the ad
                // after index 2 sits at position 3 and loads here, while the one after index 6
                // sits at position 8 and waits for a scroll.
                loadAdView(0, 5)
            }
        }
    }

    /**
     * Gives the window for ad loading: [0] is the first visible position in span 0, [1] the
     * highest last completely visible position across spans. Example: spans reporting 9 and 8 sort
     * to [8, 9], and index spanCount-1 picks 9.
     */
    private fun getOutRange(layoutManager: StaggeredGridLayoutManager): IntArray {
        val result = IntArray(2)
        val firstPositions = IntArray(layoutManager.spanCount)
        layoutManager.findFirstVisibleItemPositions(firstPositions)
        val lastPositions = IntArray(layoutManager.spanCount)
        layoutManager.findLastCompletelyVisibleItemPositions(lastPositions)
        result[0] = firstPositions[0]
        result[1] = lastPositions.sorted()[layoutManager.spanCount - 1]
        return result
    }

    private fun initView() {
        findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<AppCompatTextView>(R.id.titleTV).text = "$title"

        // Each non-null delivery is appended through addAllMediaData; the observer follows this
        // activity's lifecycle.
        viewModel.listData.observe(this, Observer { list ->
            list?.let {
                addAllMediaData(it)
            }
        })

        if (media_type == 3) {
            val mp3Adapter = Mp3ItemAdapter(recycleList)
            mp3Adapter.listener = this
            findViewById<RecyclerView>(R.id.recyclerView).adapter = mp3Adapter
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)

            findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val layoutManager =
                                recyclerView.layoutManager
                            if (layoutManager != null) {
                                if (layoutManager is LinearLayoutManager) {
                                    val lastCompletelyVisibleItemPosition: Int =
                                        layoutManager.findLastVisibleItemPosition()
                                    // Paging threshold: with 20 entries in recycleList, stopping
                                    // with position 11 visible requests page PAGER+1.
                                    if (lastCompletelyVisibleItemPosition > recycleList.size / 2) {
                                        PAGER += 1
                                        viewModel.loadListData(media_type, tab_id, PAGER)
                                    }
                                }
                            }
                        }
                        else -> {
                            LogUtils.d("tempfragment===scrollstate==$newState")
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        } else {
            mediaAdapter = MediaItemAdapter(this, mRouter, recycleList)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = mediaAdapter
            // Two vertical columns, kept in setGapStrategy so the scroll listener can call it
            // directly.
            setGapStrategy = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = setGapStrategy
            findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Runs on every scroll-state change and asks the grid to recompute which span
                    // each item occupies.
                    setGapStrategy.invalidateSpanAssignments()
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val layoutManager = recyclerView.layoutManager
                            if (layoutManager != null) {
                                if (layoutManager is StaggeredGridLayoutManager) {
                                    val lastPositions =
                                        IntArray(layoutManager.getSpanCount())
                                    layoutManager.findLastCompletelyVisibleItemPositions(
                                        lastPositions
                                    )
                                    // Only span 0's last completely visible position is compared
                                    // with half the list size.
                                    if (lastPositions[0] > recycleList.size / 2) {
                                        PAGER += 1
                                        viewModel.loadListData(media_type, tab_id, PAGER)
                                    }
                                    // After each idle stop, ad views are requested for ad beans
                                    // within the visible window.
                                    if (!Constants.DYNC_REVIEW_STATE) {
                                        val firstFullPosition =
                                            getOutRange(layoutManager)[0]
                                        val lastFullPosition =
                                            getOutRange(layoutManager)[1]
                                        loadAdView(firstFullPosition, lastFullPosition)
                                    }
                                }
                            }
                        }
                        else -> {
                            LogUtils.d("tempfragment===scrollstate==$newState")
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }
        // First page request; its result reaches addAllMediaData through the observer registered
        // above.
        viewModel.loadListData(media_type, tab_id, PAGER)
    }

    /**
     * For each position in the window except 0, an ad bean without a stored layout gets an ad
     * requested into a temporary FrameLayout, and the loaded view is moved onto the bean for the
     * adapter to show.
     */
    private fun loadAdView(firstFullPosition: Int, lastFullPosition: Int) {
        if (media_type == 3) {
            return
        }
        val positions = (firstFullPosition..lastFullPosition).filter {
            it > 0
        }
        positions.forEach { position ->
            val mediaBean = mediaAdapter.getItem(position)
            mediaBean?.let { bean ->
                if (bean.isAD && bean.layout == null) {
                    val adName = bean.adName
                    try {
                        if (AdManager.isAdEnabled(adName)) {
                            val viewLayout = FrameLayout(this)
                            viewLayout.layoutParams =
                                FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    Gravity.CENTER
                                )

                            // Registered before showAd so that the first view the ad library adds
                            // to the holder is caught.
                            viewLayout.setOnHierarchyChangeListener(
                                object : ViewGroup.OnHierarchyChangeListener {
                                    override fun onChildViewAdded(
                                        parent: View?,
                                        child: View?
                                    ) {
                                        // Takes the first child as the ad view and detaches it,
                                        // because a View can have only one parent and the adapter
                                        // must add it to its own row; the row is then rebound.
                                        bean.layout = viewLayout[0] as? ViewGroup
                                        viewLayout.removeAllViews()
                                        mediaAdapter.notifyItemChanged(position)
                                    }

                                    override fun onChildViewRemoved(
                                        parent: View?,
                                        child: View?
                                    ) {
                                    }
                                })


                            AdManager.showAd(
                                this,
                                adName, viewLayout,
                                object : AdManager.AdListener() {
                                    override fun onAdClose() {
                                        super.onAdClose()
                                        // Dropping the stored view on close makes the rebound row
                                        // show no ad.
                                        bean.layout = null
                                        mediaAdapter.notifyItemChanged(position)
                                    }

                                    override fun onNoAD() {
                                        super.onNoAD()
                                        bean.layout = null
                                    }
                                })
                        } else {
                            Log.e("---------->", "----------->2222")
                            bean.layout = null
                            // A disabled ad name refreshes the whole list, with this bean still
                            // holding no view.
                            mediaAdapter.notifyDataSetChanged()
                        }
                    } catch (e: Exception) {
                        // Any exception while building or requesting the ad leaves the bean
                        // without a view.
                        bean.layout = null
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 播放音频的方法
     */
    private fun playOnlineSound(soundUrlDict: String, id: String) {
        // A tap on the clip that is playing stops it and returns; any other tap releases the old
        // player and streams the new source in a fresh one.
        try {
            mediaPlayer?.let {
                // A player the completion listener released throws here; it counts as not playing.
                if (try { it.isPlaying } catch (e: IllegalStateException) { false }) {
                    it.stop()
                    // Returning here leaves the stopped player unreleased, so onMp3Stop and
                    // onDestroy can still act on it.
                    if (currentMP3 == soundUrlDict) {
                        return
                    }
                }
                // Reached when nothing was playing or a different clip was; the old instance is
                // freed before a new one replaces it.
                it.release()

            }
            // The view model is told which item id is played before streaming begins.
            viewModel.playMp3(id)
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(soundUrlDict)
            // Preparation runs without blocking; playback starts in the prepared listener below.
            mediaPlayer?.prepareAsync()
            currentMP3 = soundUrlDict
            mediaPlayer?.setOnPreparedListener {
                it.start()
            }
            // The finished player releases itself, which is why isPlaying calls are wrapped in try
            // blocks.
            mediaPlayer?.setOnCompletionListener {
                it?.release()
            }
            // Returning false lets MediaPlayer go on to call the completion listener, which
            // releases the player.
            mediaPlayer?.setOnErrorListener { mp, what, extra -> false }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onMP3Click(
        item: MediaBean?,
        view: View,
        position: Int,
        needStop: Boolean
    ) {
        // needStop comes from the adapter; stopping keeps the player for reuse, while playing
        // needs a non-null videoUrl on the item.
        if (needStop) {
            onMp3Stop()
        } else {
            item?.let {
                val videoUrl = it.videoUrl
                playOnlineSound(videoUrl!!, "${it.id}")
            }
        }
    }

    override fun onSetMp3ToRing(mediaBean: MediaBean?, view: View, position: Int) {
        // The event is reported before any ad gate or permission check.
        EventReporter.report("bd_st", "", "")
        setMp3ToRing(mediaBean)
    }

    private fun setMp3ToRing(mediaBean: MediaBean?) {
        // The black-config or review flag sets the ring at once; otherwise an enabled
        // "in_set_video" ad is shown in ad_root first, and the ring is set only after it closes or
        // reports no ad, with the container hidden in both cases.
        if (AdConfigManager.hasBlackConfig() || Constants.DYNC_REVIEW_STATE) {
            doSetRing(mediaBean)
        } else {
            if (AdManager.isAdEnabled("in_set_video")) {
                val layout = findViewById<FrameLayout>(R.id.ad_root)
                AdManager.showAd(
                    this,
                    "in_set_video", layout,
                    object : AdManager.AdListener() {
                        override fun onAdClose() {
                            super.onAdClose()
                            val layout = findViewById<FrameLayout>(R.id.ad_root)
                            layout.visibility = View.GONE
                            doSetRing(mediaBean)
                        }

                        override fun onNoAD() {
                            super.onNoAD()
                            val layout = findViewById<FrameLayout>(R.id.ad_root)
                            layout.visibility = View.GONE
                            doSetRing(mediaBean)
                        }
                    })
            } else {
                doSetRing(mediaBean)
            }
        }
    }

    /**
     * Assigned only in the grid branch of initView, before the scroll listener that reads it can
     * run.
     */
    lateinit var setGapStrategy: StaggeredGridLayoutManager

    /**
     * Makes sure both storage permissions are granted, then offers a menu of ringtone or alarm;
     * the clip is set at once if its file exists, or downloaded first otherwise.
     */
    fun doSetRing(mediaBean: MediaBean?) {
        val rxPermissions = RxPermissions(this)
        val neededPermissions = arrayOf<String>(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val deniedPermissionList: MutableList<String> =
            ArrayList()
        for (singlePermission in neededPermissions) {
            if (!rxPermissions.isGranted(singlePermission)) {
                deniedPermissionList.add(singlePermission)
            }
        }
        val onItemSelectListener =
            ItemSelectListener { str, position ->
                var ringType = RingtoneManager.TYPE_RINGTONE
                when (position) {
                    0 -> ringType = RingtoneManager.TYPE_RINGTONE
                    1 -> ringType = RingtoneManager.TYPE_ALARM
                }
                mediaBean?.let { bean ->
                    val filePath: String = bean.videoUrl!!
                    if (!TextUtils.isEmpty(filePath)) {
                        val start = filePath.lastIndexOf("/")
                        val end = filePath.length
                        // The substring keeps the leading slash, so a url ending in /abc gives
                        // "/abc.mp3" and ringPath ".../Music/xdbz/abc.mp3"; it goes into the name
                        // field because downFile reads it as the file name.
                        name = filePath.substring(start, end) + ".mp3"
                        val sdcardPath = Environment.getExternalStorageDirectory().absolutePath + "/Music/xdbz"
                        File(sdcardPath).mkdirs()
                        val ringPath = sdcardPath + name
                        // setRingtone is passed only the activity; the path and type are saved
                        // here before it runs, on both the existing-file path and the download
                        // path.
                        SpUtils.getInstance().putString("ring_path", ringPath)
                        SpUtils.getInstance().putInt("ring_type", ringType)
                        val isExist = FileUtils.isFileExists(ringPath)
                        if (isExist) {
                            finishTask()
                            RingUtils.setRingtone(this)
                            EventReporter.report("ld_st", "", "")
                        } else {
                            downFile(filePath)
                        }
                    } else {
                        Log.e("sax", "onClick: 地址有误")
                    }
                }
            }
        // With nothing denied, the menu opens immediately.
        if (deniedPermissionList.isEmpty()) {
            LogUtils.tag("Permissions").d("requestPermission onSuccess")
            val dialog: BottomMenu = BottomMenu.show(
                this,
                arrayOf("来电铃声", "闹钟铃声"), onItemSelectListener
            )
            //可输入标题
            dialog.setTitle("铃声设置")
        } else {
            // buffer(2) gathers results into lists of up to two, so both requests are judged
            // together and the menu opens once; with a single denied permission, its lone result
            // is emitted when the stream ends.
            rxPermissions.requestEach(*deniedPermissionList.toTypedArray())
                .buffer(2)
                .subscribe(Consumer<List<Permission>> { permission ->
                    for (permission1 in permission) {
                        // Any refused permission ends the callback without the menu; only the
                        // rationale case shows a toast, while the never-ask case just logs.
                        if (!permission1.granted) {
                            if (permission1.shouldShowRequestPermissionRationale) {
                                val allList = listOf(
                                    permission1.name
                                )
                                Toast.makeText(this, "需要存储权限", Toast.LENGTH_SHORT)
                                    .show()
                                LogUtils.tag("Permissions")
                                    .e("requestPermission onFailure")
                                return@Consumer
                            } else {
                                val allList = listOf(
                                    permission1.name
                                )
                                LogUtils.tag("Permissions")
                                    .e("requestPermission onFailureWithNeverAsk")
                                return@Consumer
                            }
                        }
                    }
                    val dialog: BottomMenu = BottomMenu.show(
                        this,
                        arrayOf("来电铃声", "闹钟铃声"), onItemSelectListener
                    )
                    //可输入标题
                    dialog.setTitle("铃声设置")
                }, Consumer<Throwable> {
                    LogUtils.tag("Permissions")
                        .e("requestPermission onError")
                })
        }
    }

    /**
     * Downloads url into Music/xdbz under the name doSetRing stored, then sets the ringtone on
     * success; it relies on name being set before the call.
     */
    fun downFile(url: String) {
        findViewById<LinearLayoutCompat>(R.id.llc_loading).visibility = View.VISIBLE
        // The overlay hides after two seconds whatever the progress; success hides it again.
        findViewById<LinearLayoutCompat>(R.id.llc_loading).postDelayed({
            findViewById<LinearLayoutCompat>(R.id.llc_loading).visibility = View.GONE
        }, 2000)
        FileDownloader.getInstance().with(this)
            .fileName(name)
            .directory("Music/xdbz")
            .url(url)
            .callback(object : FileDownloader.Callback {
                override fun run(index: Int) {
                    // The callback's index is passed straight to the circular progress view.
                    findViewById<CircularProgressView>(R.id.circleProgressbar).setProgress(index)
                }

                // A failed download sets nothing and shows nothing.
                override fun failed() {}
                override fun success(uri: Uri?) {
                    findViewById<LinearLayoutCompat>(R.id.llc_loading).visibility = View.GONE
                    finishTask()
                    RingUtils.setRingtone(this@WallListActivity)
                }
            }).start()

    }

    /**
     * Called just before each ring set, on both the existing-file path and the download path.
     */
    fun finishTask() {
        viewModel.finishTask(53)
    }


    /**
     * Handles the return from the write-settings screen and sets the ring only if writing is now
     * allowed; below Android M nothing happens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RingUtils.REQUEST_WRITE_SETTINGS -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        RingUtils.setRingtone(this)
                    } else {
                        Toast.makeText(this, "用户未授权，无法完成设置铃声", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // finish() is called, but the item still goes on to super.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)

    }

    override fun onStop() {
        super.onStop()
        // Only the ring list plays audio, so only it stops the preview when the screen leaves
        // view.
        if (media_type == 3) {
            onMp3Stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees whichever player is current when the activity ends.
        mediaPlayer.release()
    }

    fun onMp3Stop() {
        // isPlaying throws IllegalStateException on a player that its completion listener
        // released, so the check sits in a try; stop leaves the player for the next play or
        // onDestroy to release.
        try {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer?.stop()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
