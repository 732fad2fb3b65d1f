/*
 * Hosts up to three ItemFragment pages in a ViewPager with tabs, reports which tab the user picks,
 * and decides the newcomer reward state from the task list that WallPaperModel loads.
 * onFragmentFirstVisible must create the view model before initView runs. initView builds the
 * pages, wires the adapter and starts observing the tasks LiveData. checkReceivedGold triggers a
 * reload, and its result arrives asynchronously in handleTasks. handleTasks writes the NEWCOMER
 * flag to shared preferences, broadcasts it on LiveEventBus, and may queue NewcomerDialog in the
 * "main" dialog pool, which onActivityCreated starts.
 */
package com.zm.module.wallpaper.component.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.androidkun.xtablayout.XTabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bravavik.android.operate.OperateObserver
import com.zm.common.livedata.HotStartLiveData
import com.bravavik.android.prefkeys.EventReporter
import com.zm.common.Kue
import com.zm.common.TabFragment
import com.zm.common.router.KueRouter
import com.zm.common.utils.DialogPool
import com.zm.common.utils.DialogPoolManager
import com.zm.common.utils.LogUtils
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.adapter.TabFragmentAdapter
import com.zm.module.wallpaper.data.TaskEntity
import com.zm.module.wallpaper.operate.OperateManager
import com.zm.module.wallpaper.viewmodel.WallPaperModel
import component.NewcomerDialog
import configs.Constants
import configs.getSp
import kotlinx.android.synthetic.main.fragment_wallpaper.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import service.IWallPaperService

@Route(path = "/module_wallpaper/index")
class WallPaperFragment : TabFragment(), XTabLayout.OnTabSelectedListener {
    /**
     * Assigned only in onFragmentFirstVisible, so calling initView or checkReceivedGold before the
     * first visibility throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: WallPaperModel
    /**
     * onTabSelected matches tab text against these same literals, so a renamed title needs its
     * when branch changed too.
     */
    val tabStr = arrayOf("视频", "图片", "铃声")
    var fragments: MutableList<Fragment> = ArrayList()
    val mNewcomerDialog: NewcomerDialog = NewcomerDialog.newInstance()
/**
 * Shared between calls: true when the check comes from initView, false when it comes from
 * pushRGCS. handleTasks reads it only when the task list arrives, so a later call overwrites the
 * value before an earlier load is handled.
 */
var    newComerEntrance=true
    /**
     * Stores the entrance, then asks the view model to reload; the result returns through the
     * getTasks observer rather than from this call.
     */
    private fun checkReceivedGold(isSticky: Boolean) {
        newComerEntrance=isSticky
        viewModel.loadTasks()
    }


    @SuppressLint("SetTextI18n")
    private fun handleTasks(tasks: List<TaskEntity?>?) {
        // the newcomer reward task has id 59
        val taskEntityList = tasks?.filterNotNull()?.filter { it.id == 59 }
        // Three outcomes follow. A matching task that is already claimed sets NEWCOMER to false,
        // an unclaimed one sets it to true and queues the dialog, and no matching task only loads
        // the config.
        if ((taskEntityList?.size ?: 0) > 0) {
            taskEntityList?.get(0)?.apply {
                // For example, a receive_coin_status of 1 or null takes this branch, while 0 takes
                // the else branch.
                if (receive_coin_status == null || receive_coin_status != 0) {
                    if (!Constants.DYNC_REVIEW_STATE) {
                        (KueRouter.service("/wallpaper/service") as IWallPaperService).loadKingConfig()
                    }
                    // The qid-change observer in initView reads this flag, with a default of true,
                    // and loads the config only when it is false.
                    getSp(Kue.kue).edit().apply {
                        putBoolean("NEWCOMER", false)
                        apply()
                    }
                    // Runs on Main and sends the value twice, one second apart.
                    GlobalScope.launch(Dispatchers.Main) {
                        repeat(2) {
                            LiveEventBus.get("NEWCOMER", Boolean::class.java)
                                .broadcast(
                                    false
                                )
                            delay(1000)
                        }
                    }
                } else {
                    getSp(Kue.kue).edit().apply {
                        putBoolean("NEWCOMER", true)
                        apply()
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        repeat(2) {
                            LiveEventBus.get("NEWCOMER", Boolean::class.java)
                                .broadcast(
                                    true
                                )
                            delay(1000)
                        }
                        // A single dialog instance is reused, so an attached copy is dismissed
                        // before its fields are overwritten.
                        if (mNewcomerDialog.isAdded) mNewcomerDialog.dismissAllowingStateLoss()
                        // A null coin becomes an empty string, and then NEWCOMER_COIN is not
                        // written, so any earlier stored value stays.
                        mNewcomerDialog.coin = coin?.toString() ?: ""
                        if (mNewcomerDialog.coin.isNotEmpty())
                            getSp(Kue.kue).edit()
                                .apply {
                                    putString(
                                        "NEWCOMER_COIN",
                                        mNewcomerDialog.coin
                                    )
                                    apply()
                                }
                        // Null once the fragment is detached. In that case the dialog is not
                        // queued, although the preference has already been set to true.
                        val fragmentManager = fragmentManager
                        fragmentManager?.let {
                            mNewcomerDialog.taskid = if (newComerEntrance) "motion" else "notice"
                            mNewcomerDialog.entrance = newComerEntrance
                            // Queued with priority 1 under the tag "newcomer"; the pool started in
                            // onActivityCreated decides when it shows.
                            DialogPoolManager.create("main")
                                .put(
                                    DialogPool.PriorityDialog(
                                        mNewcomerDialog,
                                        "newcomer",
                                        it,
                                        1
                                    )
                                )
                        }
                    }
                }
            }
        } else {
            // Reached when no task has the newcomer id or the list is null.
            if (!Constants.DYNC_REVIEW_STATE) {
                (KueRouter.service("/wallpaper/service") as IWallPaperService).loadKingConfig()
            }
        }
    }

    private fun initView() {
        fragments.add(
            ItemFragment.newInstance(
                1
            )
        )
        fragments.add(
            ItemFragment.newInstance(
                2
            )
        )
        // In review state the third page is omitted while tabStr still holds three titles.
        if (!Constants.DYNC_REVIEW_STATE)
            fragments.add(
                ItemFragment.newInstance(
                    3
                )
            )
        // Keeps the neighbouring pages alive, so with at most three pages none are destroyed when
        // the user swipes.
        viewpager.offscreenPageLimit = 2

        val url = arguments?.getString("url")

        // The first newcomer check, made with entrance set to true.
        if (!Constants.DYNC_REVIEW_STATE)
            checkReceivedGold(true)
        viewpager.setAdapter(
            TabFragmentAdapter(
                childFragmentManager,
                fragments, tabStr
            )
        )
        tabs.setupWithViewPager(viewpager)
        tabs.addOnTabSelectedListener(this)

        viewModel.getTasks().observe(this, Observer {
            handleTasks(it)
        })
        OperateManager.observe(this, OperateObserver(this))
        // Each hot-start emission reloads the config unless the app is in review state.
        HotStartLiveData.observe(
            this,
            Observer {
                if (!Constants.DYNC_REVIEW_STATE)
                    (KueRouter.service("/wallpaper/service") as IWallPaperService).loadKingConfig()
            })
        LiveEventBus

            .get("key_myapplication_qid_change_only_walkfragment", Boolean::class.java)

            .observeSticky(this, Observer {
                LogUtils.tag("qidChanged").i("WalkFragment getNewActivities，getActivityBubbleLiveData")
                if (
                    !getSp(
                        Kue.kue
                    ).getBoolean("NEWCOMER", true)
                ) {
                    if (!Constants.DYNC_REVIEW_STATE)
                        (KueRouter.service("/wallpaper/service") as IWallPaperService).loadKingConfig()
                }
            })
    }

    override fun doSome(index: Int) {
        // The safe call makes this do nothing while the view is not created.
        viewpager?.setCurrentItem(index, true)
    }



    override val pageName: String
        get() = this.javaClass.name



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        DialogPoolManager.create("main").start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_wallpaper, container, false)
        return view
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Must precede initView, which observes this model and, through checkReceivedGold, loads
        // tasks from it.
        viewModel = ViewModelProviders.of(this).get(WallPaperModel::class.java)
        initView()
    }


    override fun onTabUnselected(tab: XTabLayout.Tab?) {

    }

    /**
     * Maps the tab text to the codes "1" to "3"; text that matches nothing keeps the default "1"
     * and is still reported.
     */
    override fun onTabSelected(tab: XTabLayout.Tab?) {
        tab?.apply {
            var vality = "1"

            when (text) {
                "视频" -> {
                    vality = "1"
                }
                "图片" -> {
                    vality = "2"
                }
                "铃声" -> {
                    vality = "3"
                }

                else -> {
                }
            }
            EventReporter.report(
                "hp_ty", vality
            )
        }
    }

    override fun onTabReselected(tab: XTabLayout.Tab?) {
    }
/**
 * Uses GlobalScope without a dispatcher, so it runs on Dispatchers.Default, and checks only when
 * UID is nonzero, using entrance false.
 */
fun pushRGCS() {      GlobalScope.launch {
        if (Constants.UID != 0)
           checkReceivedGold(false)
    }
}
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
