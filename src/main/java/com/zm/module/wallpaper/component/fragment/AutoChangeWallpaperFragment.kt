/*
 * Lets the user set up automatic wallpaper changing: how often the wallpaper changes, whether it
 * changes in random or fixed order, and an on/off switch. Each choice is saved through
 * AutoChangeWallpaperHelper. onViewCreated calls initView, which reads the saved settings to show
 * the current selections and then attaches the listeners. Two fields remember which check marker
 * is visible for the interval group and for the order group, so a click can show its own marker
 * and hide the previous one. Turning the switch on or off schedules or cancels changes. The switch
 * can also be set from elsewhere through the LiveEventBus key "auto_change_wallpaper".
 */
package com.zm.module.wallpaper.component.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bravavik.android.prefkeys.EventReporter
import com.zm.common.BaseFragment
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.data.CycleData
import com.zm.module.wallpaper.util.AutoChangeWallpaperHelper

import app.MyApplication

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

@Route(path = "/module_publish/auto_wallpaper")
class AutoChangeWallpaperFragment : BaseFragment() {

    /**
     * The interval marker that is visible now. It is set in initView and replaced by onCycleClick,
     * so only one interval marker shows at a time.
     */
    private var preCycleValueView: View? = null
    /**
     * The order marker that is visible now, shared the same way between initView and onSortClick.
     */
    private var preSortValueView: View? = null
    /**
     * Each entry pairs an interval in milliseconds with its label and the ids of its row, text and
     * marker views. For example, 1000 * 60 * 60 is 3,600,000 ms for one hour.
     */
    private val mCycleList by lazy {
        mutableListOf(
            CycleData(1000 * 60 * 60 * 24, "1天", R.id.aw_cycle_one, R.id.tv_cycle_one, R.id.iv_aw_cycle_right_one),
            CycleData(1000 * 60 * 60, "1小时", R.id.aw_cycle_tow, R.id.tv_cycle_tow, R.id.iv_aw_cycle_right_tow),
            CycleData(1000 * 60 * 10, "10分钟", R.id.aw_cycle_three, R.id.tv_cycle_three, R.id.iv_aw_cycle_right_three),
            CycleData(1000 * 60, "1分钟", R.id.aw_cycle_fore, R.id.tv_cycle_fore, R.id.iv_aw_cycle_right_fore)
        )
    }

    private fun initView(view: View) {

        view.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            router.back()
        }

        view.findViewById<RelativeLayout>(R.id.aw_item_add).setOnClickListener {
            jumpWallpaperLibrary()
            EventReporter.report("ar_apc")
        }

        val preCycleTime = AutoChangeWallpaperHelper.getCycleTime()
        // A marker is shown only when the saved interval equals an entry's time exactly. If
        // nothing matches, no marker shows and preCycleValueView stays null.
        mCycleList.forEach { cycleData ->
            view.findViewById<TextView>(cycleData.textResId)?.text = cycleData.text
            view.findViewById<View>(cycleData.clickResId)?.setOnClickListener(onCycleClick(view, cycleData))
            view.findViewById<View>(cycleData.valueResId)?.apply {
                if (cycleData.time == preCycleTime) {
                    visibility = View.VISIBLE
                    preCycleValueView = this
                } else {
                    visibility = View.GONE
                }
            }
        }

        val isRandomOrder = AutoChangeWallpaperHelper.isRandomOrder()!!

        // When the saved order is random, the second row's marker is shown; otherwise the first
        // row's.
        preSortValueView =
            if (isRandomOrder) view.findViewById(R.id.iv_aw_sort_right_tow) else view.findViewById(R.id.iv_aw_sort_right_one)
        preSortValueView?.visibility = View.VISIBLE
        // The boolean passed here is the order saved when this row is clicked: true for random.
        view.findViewById<FrameLayout>(R.id.aw_sort_tow).setOnClickListener(onSortClick(view.findViewById<ImageView>(R.id.iv_aw_sort_right_tow), true))
        view.findViewById<FrameLayout>(R.id.aw_sort_one).setOnClickListener(onSortClick(view.findViewById<ImageView>(R.id.iv_aw_sort_right_one), false))
        val checkbox = view.findViewById<CheckBox>(R.id.aw_switch)
        // The checked state is set before the change listener below is attached, so this setup
        // does not schedule or cancel anything.
        if (AutoChangeWallpaperHelper.hasWallpapers() && AutoChangeWallpaperHelper.isAutoOpen()!!) {
            checkbox.isChecked = true
            checkbox.setText(R.string.aw_switch_close)
        } else {
            checkbox.isChecked = false
            checkbox.setText(R.string.aw_switch_open)
        }
        view.findViewById<CheckBox>(R.id.aw_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (!AutoChangeWallpaperHelper.hasWallpapers()) {
                    // Nothing to cycle through yet: send the user to pick wallpapers first
                    jumpWallpaperLibrary(true)
                    // Unchecking here fires this listener again with false. That sets the open
                    // label, saves false and cancels any scheduled change.
                    buttonView.isChecked = false
                    AutoChangeWallpaperHelper.setAutoOpen(false)
                } else {
                    buttonView.setText(R.string.aw_switch_close)
                    AutoChangeWallpaperHelper.setAutoOpen(true)
                    runBlocking(Dispatchers.IO) {
                        MyApplication.getInstance()?.apply {
                            AutoChangeWallpaperHelper.scheduleAutoChange(this)
                        }
                    }
                    EventReporter.report("ar_ocs")
                }
                // Reported on every attempt to switch on, whether or not wallpapers exist.
                EventReporter.report("ar_ock")
            } else {
                buttonView.setText(R.string.aw_switch_open)
                AutoChangeWallpaperHelper.setAutoOpen(false)
                runBlocking(Dispatchers.IO) {
                    AutoChangeWallpaperHelper.cancelAutoChange(requireContext())
                }
                EventReporter.report("ar_ocd")
            }

        }


        // Setting isChecked fires the listener above when the state changes, so a posted value
        // goes through the same schedule or cancel path. Tying the observer to viewLifecycleOwner
        // stops updates once the view is destroyed.
        LiveEventBus.get("auto_change_wallpaper", Boolean::class.java).observe(viewLifecycleOwner, Observer {

            getView()!!.findViewById<CheckBox>(R.id.aw_switch).isChecked = it

        })

    }

    /**
     * isAutoRecommend is passed as a route parameter. It is true only when the switch is turned on
     * while there are no wallpapers.
     */
    fun jumpWallpaperLibrary(isAutoRecommend: Boolean = false) {
        router.push(
            "/module_publish/auto_wallpaper/library",
            mapOf("isAutoRecommend" to isAutoRecommend)
        )

    }

    /**
     * The marker is looked up by id when the row is clicked. Clicking the row that is already
     * selected saves nothing and only reports the event.
     */
    private fun onCycleClick(view: View, cycleData: CycleData): View.OnClickListener {
        return View.OnClickListener {
            val clickValueView = view.findViewById<View>(cycleData.valueResId)
            if (clickValueView != preCycleValueView) {
                clickValueView.visibility = View.VISIBLE
                preCycleValueView?.visibility = View.INVISIBLE
                AutoChangeWallpaperHelper.setCycleTime(cycleData.time)
            }
            preCycleValueView = clickValueView
            EventReporter.report("ar_tc")
        }
    }

    /**
     * Works like onCycleClick: the order is saved only when the clicked row differs from the
     * current one.
     */
    private fun onSortClick(view: View, isRandom: Boolean): View.OnClickListener {
        return View.OnClickListener {
            if (view != preSortValueView) {
                view.visibility = View.VISIBLE
                preSortValueView?.visibility = View.INVISIBLE
                AutoChangeWallpaperHelper.setRandomOrder(isRandom)
            }
            preSortValueView = view
            EventReporter.report("ar_sc")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated without attaching it to the container, because the fragment's
        // host attaches the returned view.
        val rootView: View = inflater.inflate(
            R.layout.fragment_auto_wallpaper,
            container, false
        )
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs here, after the view exists, because its observer needs
        // viewLifecycleOwner.
        initView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
