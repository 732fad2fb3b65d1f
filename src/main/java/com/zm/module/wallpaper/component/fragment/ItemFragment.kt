/*
 * Shows one media tab whose kind comes from the "type" argument: 1 and 2 use a two-column
 * staggered grid, and 3 uses a vertical audio list with playback and ringtone setting. When the
 * fragment is first visible it reads the type and then runs initView, which builds the lists,
 * registers the observers and asks the view model for the category tabs. The first tab's result
 * picks a category and a random page, and each media page is appended to the shared recycleList.
 * For types other than 3, ad placeholder beans are inserted into the list and their views are
 * filled in later by loadAdView. The scroll listeners and the pull-to-refresh share PAGER and
 * TAB_ID to request further pages.
 */
package com.zm.module.wallpaper.component.fragment

import ad.repository.AdConfigManager
import android.Manifest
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.get
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.gl.lib_ad.AdManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bravavik.android.dialog.BottomMenu
import com.bravavik.android.dialog.listener.ItemSelectListener
import com.bravavik.android.prefkeys.EventReporter
import com.bravavik.android.util.FileDownloader
import com.bravavik.android.util.FileUtils
import com.bravavik.android.util.SpUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zm.common.TabFragment
import com.zm.common.adapter.OnItemClickListener
import com.zm.common.router.Animations
import com.zm.common.utils.LogUtils
import com.zm.common.utils.ToastUtils
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.adapter.MediaItemAdapter
import com.zm.module.wallpaper.adapter.Mp3ItemAdapter
import com.zm.module.wallpaper.adapter.TabItemAdapter
import com.zm.module.wallpaper.data.MediaBean
import com.zm.module.wallpaper.data.TabEntityItem
import com.zm.module.wallpaper.util.RingUtils
import com.zm.module.wallpaper.view.CircularProgressView
import com.zm.module.wallpaper.viewmodel.ItemViewModel
import configs.Constants
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import java.io.IOException
import java.util.LinkedList
import java.util.Queue
import java.util.Random

/**
 * Serves as both the tab-row click listener and the audio-row listener; each callback reads TYPE,
 * which is set just before initView.
 */
class ItemFragment : TabFragment(), OnItemClickListener<TabEntityItem>,
    Mp3ItemAdapter.Mp3ClickListener<MediaBean> {

    companion object {
        /**
         * The type is stored under the "type" key, which onFragmentFirstVisible reads back with 1
         * as the default when the key is missing.
         */
        fun newInstance(type: Int): ItemFragment {
            val fragment = ItemFragment()

            val bundle = Bundle()
            bundle.putInt("type", type)

            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var mediaAdapter: MediaItemAdapter

    //mp3适配器
    lateinit var mp3ItemAdapter: Mp3ItemAdapter
    var needSet = false // 是否需要设置铃声
    /**
     * Read from the arguments only in onFragmentFirstVisible, before initView. 3 selects the audio
     * list and turns off ad insertion; 2 skips the video URL and duration fields.
     */
    var TYPE = 1    //默认 1是视频 2是图片 3是铃声
    /**
     * Created only for types other than 3, so any code that touches it must be guarded by TYPE the
     * same way.
     */
    lateinit var setGapStrategy: StaggeredGridLayoutManager
    var TAB_ID = -1 // tab 对应 id
    /**
     * refreshTab replaces the starting 5 with a random page from 1 to 5. Each load-more or refresh
     * then adds one, and this code sets no upper limit.
     */
    var PAGER = 5 // 页码
    var recycleList = arrayListOf<MediaBean>()// 列表数据
    var tabList = arrayListOf<TabEntityItem>()// 分类
    var name: String = ""

    /**
     * Stays true until the first media result has been handled, and chooses the fixed first-page
     * ad indexes over the every-fifth rule.
     */
    var isFirst = true          // 判断是否是首页
    /**
     * Grows only through getOutRange, from the second column's last completely visible position
     * plus one; onDestroy reports half of it as browse depth.
     */
    var maxIndex = 4           // 最大浏览位置
    var adQueue: Queue<FrameLayout> = LinkedList()// 广告布局队列
    /**
     * A new instance is made for each new track in playOnlineSound, and the current one is
     * released in onDestroy.
     */
    var mediaPlayer = MediaPlayer() //媒体播放器
    /**
     * Holds the URL last given to the player; a tap on the same URL while it plays stops playback
     * without restarting it.
     */
    var currentMP3 = ""


    /**
     * Scoped to this fragment and created on first access, which happens in initView.
     */
    private val viewModel: ItemViewModel by lazy {
        ViewModelProviders.of(this).get(ItemViewModel::class.java)
    }


    //广告位列表
    private val adList =
        mutableListOf<String>("in_zsy_dialog", "in_zsy_dialog1", "in_zsy_dialog2")

    //已经使用的广告数量
    var adIndex = 0

    /**
     * 获取列表显示的起终点 item position
     */
    private fun getOutRange(layoutManager: StaggeredGridLayoutManager): IntArray {
        // Slot 0 receives the first visible position of column 0, and slot 1 the largest
        // completely visible position across the columns.
        val position = IntArray(2)
        val firstVisibleItemPositions = IntArray(layoutManager.spanCount)
        layoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions)
        //获取最后一个完全显示的ItemPosition
        val lastVisibleItemPositions = IntArray(layoutManager.spanCount)
        // A column with no completely visible item reports RecyclerView.NO_POSITION (-1). In that
        // case the maxIndex check below gives 0 and leaves maxIndex unchanged.
        val lastVisibleItemArr = layoutManager.findLastCompletelyVisibleItemPositions(lastVisibleItemPositions)
        // Reads column index 1 before the sort, which relies on the grid having two spans.
        // Example: if the columns report [7, 8], maxIndex becomes 9 when it was smaller.
        if (maxIndex < lastVisibleItemArr[1] + 1) {
            maxIndex = lastVisibleItemArr[1] + 1
        }
        position[0] = firstVisibleItemPositions[0]
        // Sorting puts the largest position last. Example: [9, 6] becomes [6, 9], so slot 1 gets
        // 9.
        lastVisibleItemArr.sort()
        position[1] = lastVisibleItemArr[lastVisibleItemArr.size - 1]
        return position;
    }

    private fun initView() {
        // Acts only for type 3, on API 23 or later, and only when the app may already write system
        // settings; otherwise the event is ignored. The observer follows this fragment's
        // lifecycle.
        LiveEventBus.get<Boolean>("set_ring", Boolean::class.java).observe(this, {
            if (it && TYPE == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(context)) {
                    RingUtils.setRingtone(context)
                }
            }
        })

        // The adapter keeps a reference to tabList, which refreshTab later fills before notifying
        // it.
        val tabAdapter = TabItemAdapter(tabList)
        tabAdapter.listener = this
        val rcl = requireView().findViewById<RecyclerView>(R.id.tab_recycle)
        rcl.adapter = tabAdapter
        requireView().findViewById<RecyclerView>(R.id.tab_recycle).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)

        // This reloads only when items are already shown. It drops them and requests the next
        // page rather than page 1; with no items the pull just ends.
        smartRefreshLayout.setOnRefreshListener { _ ->
            if (!recycleList.isEmpty()) {
                // Clearing and notifying first means the observer's startIndex is 0, so the new
                // page is inserted from the top of an empty list.
                recycleList.clear()
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
                PAGER += 1
                viewModel.loadSingleClassMedia(TYPE, TAB_ID, PAGER)
            } else {
                smartRefreshLayout.finishRefresh()
            }
        }

        //mp3需要独立列表
        if (TYPE == 3) {
            // The audio adapter shares recycleList, so rows added by the media observer show up
            // here once notified.
            mp3ItemAdapter = Mp3ItemAdapter(recycleList)
            mp3ItemAdapter.listener = this
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mp3ItemAdapter
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val layoutManager = recyclerView.layoutManager
                            if (layoutManager != null && layoutManager is LinearLayoutManager) {
                                val lastItemPosition = layoutManager.findLastVisibleItemPosition()
                                // Asks for the next page once the last visible row passes the
                                // middle of the list. Example: with 20 rows, a stop at position 11
                                // (more than 10) requests PAGER+1. Every idle stop past the middle
                                // requests again.
                                if (lastItemPosition > recycleList.size / 2) {
                                    PAGER += 1
                                    viewModel.loadSingleClassMedia(TYPE, TAB_ID, PAGER)
                                }
                            }
                            // Only the idle state is handled; the other states are just logged
                            // below.
                            return
                        }

                        LogUtils.d("tempfragment===scrollstate==$newState")
                    }
                })
        } else {
            mediaAdapter = MediaItemAdapter(this, router, recycleList)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mediaAdapter
            // Two vertical columns. GAP_HANDLING_NONE, together with invalidateSpanAssignments on
            // each state change, keeps the columns laid out again as items move.
            setGapStrategy = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            setGapStrategy.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
            // A local captured by the listener that holds the deepest count already reported, so
            // each depth is reported at most once and reports only increase.
            var lastRequested: Int? = null
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                setGapStrategy
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(view, newState)
                        setGapStrategy.invalidateSpanAssignments()
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val layoutManager = view.layoutManager
                            //为了获取末尾的位置坐标
                            //判断列表是否为瀑布流布局
                            if (layoutManager is StaggeredGridLayoutManager) {
                                val manager = layoutManager as StaggeredGridLayoutManager
                                val lastVisibleItemArr = IntArray(manager.spanCount)
                                manager.findLastCompletelyVisibleItemPositions(lastVisibleItemArr)
                                // Uses column 0's last completely visible position. That is -1
                                // when no item in that column fits fully, so no page is requested
                                // then.
                                if (lastVisibleItemArr[0] > recycleList.size / 2) {
                                    PAGER += 1
                                    viewModel.loadSingleClassMedia(TYPE, TAB_ID, PAGER)
                                }

                                //广告刷新或加载
                                if (!Constants.DYNC_REVIEW_STATE) {
                                    // getOutRange runs twice, and each call can also raise
                                    // maxIndex.
                                    loadAdView(
                                        getOutRange(manager)[0],
                                        getOutRange(manager)[1]
                                    )
                                }

                                //记录并上报最大浏览位置
                                var maxNum = manager.findLastVisibleItemPositions(null).get(1) + 1
                                // Needs a non-empty list and a new maximum. For types other than 1
                                // and 2, lastRequested is still updated but nothing is reported.
                                if (recycleList.size > 0 && (lastRequested == null || lastRequested!! < maxNum)) {
                                    lastRequested = maxNum
                                    val result = (maxNum / 2).toString() to maxNum.toString();
                                    val index = result.first
                                    val unit = result.second
                                    when (TYPE) {
                                        1 -> {
                                            //视频
                                            EventReporter.reportVideoScroll("sl", index, unit)
                                        }
                                        2 -> {
                                            //壁纸
                                            EventReporter.reportWallpaperScroll("sp", index, unit)
                                        }
                                    }
                                }
                            }

                            return
                        }

                        LogUtils.d("tempfragment===scrollstate==$newState")
                    }
                })
        }

        // A null list only shows the toast; a non-null list, even an empty one, goes to
        // refreshTab.
        viewModel.getTabs().observe(this, { list ->
            if (list != null) {
                //初始化类别
                refreshTab(list)
            } else {
                ToastUtils.toast("服务器数据异常")
            }
        })

        viewModel.getMediaList().observe(this, { mediaList ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            if (mediaList != null) {
                // Taken before appending, so one range insert covers both media and ad beans.
                // Example: 10 rows, then 8 items plus 2 ads, gives notifyItemRangeInserted(10,
                // 10).
                val startIndex = recycleList.size
                if (!mediaList.isEmpty()) {
                    mediaList.forEachIndexed { index, data ->
                        val bean = MediaBean()
                        bean.setMediaType(TYPE)
                        bean.setId(data.id)
                        bean.setClass_id(data.class_id)
                        bean.setTitle(data.name)
                        bean.setNickname(data.nickname)
                        bean.setTag(data.taglist)
                        bean.setOriginalPath("" + data.preface)
                        bean.setPic("" + data.pic)
                        bean.setHitStr(data.getHitStr())
                        bean.setHit(data.getHit())
                        bean.setShare_url(data.getShare_url())
                        bean.setCollect(data.is_collect())
                        // Images (type 2) get no URL or duration. Audio (type 3) stores its
                        // address in the video URL field, which playback and ringtone setting read
                        // through getVideoUrl.
                        if (TYPE != 2) {
                            bean.setVideoUrl("" + data.url)
                            bean.setDuration("" + data.duration)
                        }
                        recycleList.add(bean)
                        //插入广告
                        if (TYPE != 3 && !Constants.DYNC_REVIEW_STATE) {
                            if (isFirst) {
                                if (index == 2 || index == 6) {
                                    val adIndexStr = adList[adIndex % 3]
                                    if (AdManager.isAdAvailable(adIndexStr)) {
                                        recycleList.add(MediaBean(true, adIndexStr))
                                        adIndex += 1
                                    }
                                }
                            } else if (index % 5 == 0) {
                                val adIndexStr = adList[adIndex % 3]
                                if (AdManager.isAdAvailable(adIndexStr)) {
                                    recycleList.add(MediaBean(true, adIndexStr))
                                    adIndex += 1
                                }
                            }
                        }
                    }
                }
                // Only the first batch uses the first-page ad slots.
                isFirst = false
                val endIndex = recycleList.size
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyItemRangeInserted(startIndex, endIndex - startIndex)
                // After every batch, not only the first, the ad beans at positions 1 to 5 are
                // offered for loading.
                if (!Constants.DYNC_REVIEW_STATE && TYPE != 3) {
                    //加载首屏广告
                    loadAdView(0, 5)
                }
            }
        })

        viewModel.loadTab(TYPE)
    }

    /**
     * 加载广告位
     */
    private fun loadAdView(firstPosition: Int, lastFullPosition: Int) {
        // For type 3, mediaAdapter is never initialised, so this guard keeps the lateinit from
        // being read.
        if (TYPE == 3) {
            return
        }
        (firstPosition..lastFullPosition).filter {
            it > 0
        }.forEach { i ->
            val bean = mediaAdapter.getItem(i)
            // Only ad beans still without a layout are loaded, so an ad that is already filled is
            // not requested again.
            if (bean != null && bean.isAD() && bean.getLayout() == null) {
                val targetAdName = bean.getAdName()
                try {
                    if (AdManager.isAdAvailable(targetAdName)) {
                        // The container is temporary. When the ad library adds its view, the
                        // listener moves the first child into the bean, empties the container and
                        // rebinds that row so the adapter can show the stored layout.
                        val adContainer = FrameLayout(context)
                        adContainer.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                        adContainer.setOnHierarchyChangeListener(object :
                            ViewGroup.OnHierarchyChangeListener {
                            override fun onChildViewAdded(parent: View?, child: View?) {
                                bean.setLayout(adContainer[0] as? ViewGroup)
                                adContainer.removeAllViews()
                                mediaAdapter.notifyItemChanged(i)
                            }

                            override fun onChildViewRemoved(parent: View?, child: View?) {
                            }
                        })
                        // On no ad, the layout stays null, so the bean is tried again on a later
                        // scroll.
                        AdManager.loadAd(this, targetAdName, adContainer, object : AdManager.AdListener() {
                            override fun onNoAD() {
                                super.onNoAD()
                                bean.setLayout(null)
                            }
                        })

                    } else {
                        Log.e("---------->", "----------->2222")
                        // An unavailable slot leaves the bean empty and refreshes the whole list
                        // rather than one row.
                        bean.setLayout(null)
                        mediaAdapter.notifyDataSetChanged()
                    }

                } catch (e: Exception) {
                    // Any exception while loading leaves the bean without a layout, so a later
                    // pass can try it again.
                    bean.setLayout(null)
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Takes the stream URL and the item id as a string. If something is playing, it stops; a
     * repeat of the same URL ends there, which gives tap-to-stop. Otherwise it releases the old
     * player, reports the play, and prepares a new one asynchronously, starting it when ready.
     */
    private fun playOnlineSound(soundUrlDict: String, s: String) {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop()
                    if (currentMP3 == soundUrlDict) {
                        return
                    }
                }
                // Reached when the player was idle or when a different URL was requested; the old
                // instance is released before it is replaced.
                mediaPlayer.release()
            }
            viewModel.requestMP3Play(s)
            mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(soundUrlDict)
            mediaPlayer.prepareAsync()
            // Recorded as soon as preparation starts, so a second tap on this URL during loading
            // counts as the same track once playing.
            currentMP3 = soundUrlDict
            mediaPlayer.setOnPreparedListener { player -> player.start() }
            // 播放结束后重置而非释放，下次播放时仍可安全调用 isPlaying
            mediaPlayer.setOnCompletionListener { player ->
                player?.reset()
            }
            // Returning false means Android then calls the completion listener, which resets the
            // player after an error.
            mediaPlayer.setOnErrorListener { mp, what, extra -> false }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 刷新分类
     */
    private fun refreshTab(items: List<TabEntityItem>) {
        if (items != null && items.size > 0) {
            // nextInt(5) gives 0 to 4, so the first page is 1 to 5. The first tab's id becomes the
            // category for all later loads.
            PAGER = Random().nextInt(5) + 1
            TAB_ID = items[0].getId()
            viewModel.loadSingleClassMedia(TYPE, TAB_ID, PAGER)
        } else {
            ToastUtils.toast("服务器数据异常")
        }
        // Appends even when the list is empty. Earlier entries are not cleared, so a second call
        // would add the tabs again.
        tabList.addAll(items)
        (requireView().findViewById<RecyclerView>(R.id.tab_recycle).adapter as? TabItemAdapter)
            ?.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_item, container, false)
    }

    override fun onDestroy() {
        if (TYPE == 2) {
            // Depth is half of maxIndex, matching the two columns. Example: maxIndex 9 reports
            // "4". Type 3 reports nothing.
            EventReporter.reportBrowseDepth("sp", (maxIndex / 2).toString())
        } else if (TYPE == 1) {
            EventReporter.reportBrowseDepth("sl", (maxIndex / 2).toString())
        }
        // Released here, after the depth report; the player is not used again once the fragment is
        // destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // TYPE has to be set before initView, since the choice of adapter, layout and ad handling
        // all depend on it. Setup runs once, on first visibility.
        arguments?.let {
            TYPE = it.getInt("type", 1)
        }
        initView()
    }

    override val pageName: String
        get() = ""

    //停止播放
    fun onMp3Stop() {
        try {
            // Stops without release or reset; playOnlineSound releases this player when the next
            // track starts. Exceptions are only logged.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //fragment处于不可见状态
    override fun onStop() {
        super.onStop()
        // Clearing the selection with -1 and rebinding removes the playing mark from every row
        // before playback stops.
        if (TYPE == 3) {
            mp3ItemAdapter.selectedId = -1
            mp3ItemAdapter.notifyDataSetChanged()
            onMp3Stop()
        }
    }

    override fun onItemClick(item: TabEntityItem?, view: View, position: Int) {
        item?.let {
            // Opens the list page for this category with its id, name and the current TYPE.
            router.push(
                "/module_wallpaper/list", mapOf(
                    "tab_id" to it.getId(),
                    "title" to it.getName(),
                    "media_type" to TYPE
                ), Animations.DEFAULT, false
            )
            //分类点击
            EventReporter.reportCategoryClick("hp_ct", "" + TYPE.toString(), (position + 1).toString())
        }
    }

    override fun onMP3Click(item: MediaBean?, view: View, position: Int, needStop: Boolean) {
        // The adapter decides with needStop whether a tap stops the current sound or plays this
        // item.
        if (needStop) {
            onMp3Stop()
        } else {
            item?.let {
                val videoUrl = it.getVideoUrl()
                playOnlineSound(videoUrl, it.getId().toString())
            }
        }
    }

    override fun onSetMp3ToRing(item: MediaBean?, view: View, position: Int) {
        EventReporter.reportRingAction("bd_st", "", "")
        setMp3ToRing(item)
    }

    override fun doSome(index: Int) {
    }

    /**
     * 设置mp3为铃声
     */
    private fun setMp3ToRing(mediaBean: MediaBean?) {
        // The ad is skipped when AdConfigManager.hasBlackConfig() is true or while
        // Constants.DYNC_REVIEW_STATE is set. Otherwise an available ad is shown in frame_ad, and
        // each of the three callbacks below goes on to doSetRing.
        val hasAd = AdConfigManager.hasBlackConfig()
        if (hasAd || Constants.DYNC_REVIEW_STATE) {
            doSetRing(mediaBean)
        } else if (AdManager.isAdAvailable("in_set_video")) {
            val frameLayout = requireView().findViewById<FrameLayout>(R.id.frame_ad)
            AdManager.loadAd(this, "in_set_video", frameLayout, object : AdManager.AdListener() {
                override fun onAdClose() {
                    super.onAdClose()
                    frameLayout.visibility = View.GONE
                    doSetRing(mediaBean)
                }

                override fun onAdViewEmpty() {
                    super.onAdViewEmpty()
                    doSetRing(mediaBean)
                }

                override fun onNoAD() {
                    super.onNoAD()
                    frameLayout.visibility = View.GONE
                    doSetRing(mediaBean)
                }
            })
        } else {
            doSetRing(mediaBean)
        }
    }

    /**
     * Runs only while an activity is attached. If both storage permissions are already granted,
     * the ring-type menu opens at once. Otherwise the missing ones are requested, and the same
     * menu opens only when all of them are granted.
     */
    fun doSetRing(mediaBean: MediaBean?) {
        activity?.run {
            val rxPermissions = RxPermissions(this)
            val permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val permissionsToBeRequested = mutableListOf<String>()
            for (i in permissions.indices) {
                val p = permissions[i]
                if (!rxPermissions.isGranted(p)) {
                    permissionsToBeRequested.add(p)
                }
            }
            if (permissionsToBeRequested.isEmpty()) {
                LogUtils.tag("Permissions").d("requestPermission onSuccess")

                val dialog = BottomMenu.show(
                    context as AppCompatActivity,
                    arrayOf("来电铃声", "闹钟铃声"),
                    ItemSelectListener { dialog, which ->
                        var ringType = RingtoneManager.TYPE_RINGTONE
                        // Choice 0 sets the incoming-call ringtone and 1 the alarm; any other
                        // value keeps the ringtone default.
                        when (which) {
                            0 -> {
                                //来电
                                ringType = RingtoneManager.TYPE_RINGTONE
                            }
                            1 -> {
                                //闹钟
                                ringType = RingtoneManager.TYPE_ALARM
                            }
                        }
                        mediaBean?.run {
                            val url = getVideoUrl()
                            // An empty address ends the selection before anything is saved or
                            // downloaded.
                            if (TextUtils.isEmpty(url)) {
                                Log.e("sax", "onClick: 地址有误")
                                return@ItemSelectListener
                            } else {
                                // The substring keeps the leading slash, so dir + name joins
                                // correctly. Example: a URL ending "/123" gives "/123.mp3" and
                                // ".../Music/xdbz/123.mp3".
                                val subPos = url.lastIndexOf("/")
                                val name = url.substring(subPos)
                                this@ItemFragment.name = "$name.mp3"
                            }

                            val dir =
                                Environment.getExternalStorageDirectory().absolutePath + "/Music/xdbz"
                            File(dir).mkdirs()
                            val mp3Path = dir + this@ItemFragment.name
                            // Path and type are stored in preferences before any download, and
                            // setRingtone is passed only the context.
                            SpUtils.getInstance().putString("ring_path", mp3Path)
                            SpUtils.getInstance().putInt("ring_type", ringType)
                            //已下载则设置，未下载则下载
                            if (FileUtils.isFileExists(mp3Path)) {
                                //已下载则直接设置
                                finishTask()
                                RingUtils.setRingtone(context)
                                EventReporter.reportRingAction("ld_st", "", "")
                            } else {
                                downFile(url)
                            }

                        }
                    })
                dialog.setTitle("铃声设置")
            } else {
                // requestEach emits one result per permission, and buffer gathers them so the loop
                // below checks them together.
                rxPermissions.requestEach(*(permissionsToBeRequested.toTypedArray()))
                    .buffer(permissions.size)
                    .subscribe(Consumer { permissionRequestResults ->
                        for (result in permissionRequestResults) {
                            // The first denied permission ends the flow. A rationale flag shows a
                            // toast; otherwise the denial was permanent and is only logged.
                            if (!result.granted) {
                                if (result.shouldShowRequestPermissionRationale) {
                                    Toast.makeText(context, "需要存储权限", Toast.LENGTH_SHORT).show()
                                    LogUtils.tag("Permissions").e("requestPermission onFailure")
                                } else {
                                    LogUtils.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                                }
                                return@Consumer
                            }
                        }

                        // The same menu and download-or-set steps as the already-granted branch
                        // above.
                        val dialog = BottomMenu.show(
                            context as AppCompatActivity,
                            arrayOf("来电铃声", "闹钟铃声"),
                            ItemSelectListener { _, which ->
                                var ringType = RingtoneManager.TYPE_RINGTONE
                                when (which) {
                                    0 -> {
                                        //来电
                                        ringType = RingtoneManager.TYPE_RINGTONE
                                    }
                                    1 -> {
                                        //闹钟
                                        ringType = RingtoneManager.TYPE_ALARM
                                    }
                                }
                                mediaBean?.run {
                                    val url = getVideoUrl()
                                    if (TextUtils.isEmpty(url)) {
                                        Log.e("sax", "onClick: 地址有误")
                                        return@ItemSelectListener
                                    } else {
                                        val subPos = url.lastIndexOf("/")
                                        val name = url.substring(subPos)
                                        this@ItemFragment.name = "$name.mp3"
                                    }

                                    val dir =
                                        Environment.getExternalStorageDirectory().absolutePath + "/Music/xdbz"
                                    File(dir).mkdirs()
                                    val mp3Path = dir + this@ItemFragment.name
                                    SpUtils.getInstance().putString("ring_path", mp3Path)
                                    SpUtils.getInstance().putInt("ring_type", ringType)

                                    //已下载则设置，未下载则下载
                                    if (FileUtils.isFileExists(mp3Path)) {
                                        //已下载则直接设置
                                        finishTask()
                                        RingUtils.setRingtone(context)
                                        EventReporter.reportRingAction("ld_st", "", "")
                                    } else {
                                        downFile(url)
                                    }

                                }
                            })
                        dialog.setTitle("铃声设置")
                    }, Consumer<Throwable> { LogUtils.tag("Permissions").e("requestPermission onError") })
            }


        }
    }

    fun downFile(url: String) {
        // Uses the name field set by the ring menu, which starts with a slash, as the file name
        // inside Music/xdbz.
        requireView().findViewById<ViewGroup>(R.id.loading).visibility = View.VISIBLE
        // The loading overlay is hidden 2 s after the download starts, whatever the progress.
        // Failure and success also hide it.
        // The callbacks below look the views up through view?, as the page may be gone by then.
        requireView().findViewById<LinearLayoutCompat>(R.id.loading).postDelayed({
            view?.findViewById<ViewGroup>(R.id.loading)?.visibility = View.GONE
        }, 2000)
        // The download goes to the same folder the menu checks, so a second request for this item
        // finds the file and skips the download.
        FileDownloader.getInstance().with(context).fileName(name).directory("Music/xdbz").url(url)
            .callback(object : FileDownloader.Callback {
            override fun failed() {
                view?.findViewById<ViewGroup>(R.id.loading)?.visibility = View.GONE
            }

            override fun run(progress: Int) {
                // Progress values are passed to the circular progress view unchanged.
                view?.findViewById<CircularProgressView>(R.id.circleProgressbar)?.setProgress(
                    progress
                )
            }

            override fun success(uri: Uri?) {
                // On success, the task is reported and the ringtone is set. Unlike the
                // existing-file path, no "ld_st" action is reported here.
                view?.findViewById<ViewGroup>(R.id.loading)?.visibility = View.GONE
                finishTask()
                RingUtils.setRingtone(context)
            }
        }).start()
    }


    /**
     * 上报任务完成
     */
    fun finishTask() {
        // Passes a fixed task id to the view model; both ring paths call this before setRingtone.
        viewModel.finishTask(53)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
