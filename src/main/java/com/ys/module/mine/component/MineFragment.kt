/*
 * Builds the profile tab. On first visibility it requests user info and subscribes to user,
 * bind-state and coin live data. It then loads the menu list, wires the views and sets click
 * routes. updateUserUI refreshes the header: it reads user info on the IO dispatcher, then on the
 * main thread sets the avatar, login button, username and invite-code row, and it runs both
 * directly and on every UserLiveData change. Constants.DYNC_REVIEW_STATE hides the coin and money
 * views, the login button, the invite code and the ad. onVisible shows the ad at most twice per
 * instance, behind a one-second gate shared through KueRouter.
 */
package com.ys.module.mine.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.gl.lib_ad.AdManager
import com.bravavik.android.prefkeys.EventReporter
import com.bravavik.android.util.MineMenu
import com.bravavik.android.util.WxBindStateLoader
import com.umeng.analytics.MobclickAgent
import com.ys.module.mine.R
import com.ys.module.mine.adapter.MinelistAdapter
import com.ys.module.mine.model.MinelistEntity
import com.ys.module.mine.viewmodel.UserInfoViewModel
import com.zm.common.BaseActivity
import com.zm.common.TabFragment
import com.zm.common.router.KueRouter
import com.zm.common.utils.LogUtils
import com.zm.common.utils.ScreenUtils
import configs.Constants
import configs.H5
import configs.load
import entity.CoinInfo
import entity.UserInfoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.CoinInfoLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import kotlin.math.abs

@Route(path = "/module_mine/index")
class MineFragment : TabFragment() {

    override val pageName: String
        get() = "wd_page"

    /**
     * Counts onVisible calls that passed the cap. It is incremented even when review state skips
     * the ad, and once it reaches 2 no further ad attempts are made.
     */
    private var showCount = 0

    private val viewModel: UserInfoViewModel by lazy { UserInfoViewModel() }
    /**
     * The adapter keeps the list this field holds when initView runs, so assigning a new list
     * afterwards does not change what the RecyclerView shows.
     */
    var menuList: ArrayList<MinelistEntity> = ArrayList<MinelistEntity>()

    /**
     * Avatar size in pixels, computed once when the fragment is constructed and passed to both
     * remote head-image loads.
     */
    private val dp_45: Float = ScreenUtils.dpToPx(45f)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        viewModel.fetchUserInfo()
        initUser()
        // Must run before initView, which hands menuList to the adapter; swapped, the adapter
        // would receive the empty initial list.
        initData()
        initView()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(MineFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(MineFragment::class.java.simpleName)
    }

    private fun initData() {
        menuList = MineMenu.items()
    }

    private fun initUser() {
        // A LiveData observer also receives the current value when it becomes active, so
        // updateUserUI may run here in addition to the direct call below.
        UserLiveData.observe(this, object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                updateUserUI()
            }
        })
        WxBindStateLiveData.observe(this, object : Observer<UserInfoEntity> {
            override fun onChanged(entity: UserInfoEntity) {
                // Updates are applied only while resumed. One delivered while merely started is
                // dropped, and the avatar is then left to updateUserUI.
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    entity.apply {
                        // Only errorCode 0 replaces the avatar; any other code leaves it
                        // unchanged.
                        if (errorCode == 0) {
                            requireView().findViewById<ImageView>(R.id.image_head_image)
                                .load(entity.head_img, null, null, dp_45)
                            // A second lookup of the same view, requesting a redraw after the load
                            // call.
                            requireView().findViewById<ImageView>(R.id.image_head_image)
                                .invalidate()
                        }
                    }
                }
            }
        })
        val coinInfoLiveData = CoinInfoLiveData
        // A null value is ignored. Coin and money are shown as their plain toString, so a money
        // value of 1.5 appears as "1.5".
        coinInfoLiveData.observe(this, Observer<CoinInfo> {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.txt_current_coin).apply {
                    text = it.coin.toString()
                }
                requireView().findViewById<TextView>(R.id.txt_current_money).apply {
                    text = it.money.toString()
                }
            }
        })
        WxBindStateLoader.load(this) { }
        // Runs after the coin observer is registered, so a value this refresh posts is delivered
        // to the labels above.
        coinInfoLiveData.refresh()
        // Paints the header immediately instead of waiting for a user change.
        updateUserUI()
    }

    private fun initView() {
        // Nested scrolling is off so the list scrolls with its parent instead of on its own.
        requireView().findViewById<RecyclerView>(R.id.recycler_mine).isNestedScrollingEnabled = false
        // Also called at the end of every updateUserUI run, so the invite row is recomputed after
        // user info loads, reading IS_TOURIST and INVITE_CODE again.
        invitationCodeVisibility()
        //适配审核状态
        if (Constants.DYNC_REVIEW_STATE) {
            requireView().findViewById<View>(R.id.bar_view).visibility = View.GONE
            requireView().findViewById<View>(R.id.line0).visibility = View.GONE
            requireView().findViewById<View>(R.id.mine_coin_placeholder).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txt_current_coin_detail).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txt_current_coin).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txt_current_money_tip).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txt_current_money_detail).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txt_current_money).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.image_head_image).isClickable = false
            requireView().findViewById<TextView>(R.id.invitation_code).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.btn_copy).visibility = View.INVISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_mine).apply {
            // The adapter receives the router so menu rows can navigate themselves.
            adapter = MinelistAdapter(menuList, router)
            layoutManager = LinearLayoutManager(this@MineFragment.context)
        }
        requireView().findViewById<TextView>(R.id.btn_login).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                router.push("/module_mine/index/login")
            }
        })
        requireView().findViewById<TextView>(R.id.txt_current_coin).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Both coin views open the task page with REFECT_URL, while the three money views
                // open it with EXTRACT_URL.
                router.push("/module_task/page", mapOf("url" to H5.REFECT_URL))
            }
        })
        requireView().findViewById<TextView>(R.id.txt_current_coin_detail).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    router.push("/module_task/page", mapOf("url" to H5.REFECT_URL))
                }
            })
        requireView().findViewById<TextView>(R.id.txt_current_money).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                router.push("/module_task/page", mapOf("url" to H5.EXTRACT_URL))
            }
        })
        requireView().findViewById<TextView>(R.id.txt_current_money_detail).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    router.push("/module_task/page", mapOf("url" to H5.EXTRACT_URL))
                }
            })
        requireView().findViewById<TextView>(R.id.txt_current_money_tip)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    router.push("/module_task/page", mapOf("url" to H5.EXTRACT_URL))
                }
            })
        requireView().findViewById<ImageView>(R.id.image_head_image).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // IS_TOURIST is read at tap time, so a tap after logging in goes to mycenter
                // without rebuilding the listener.
                if (Constants.IS_TOURIST) {
                    router.push("/module_mine/index/login")
                } else {
                    router.push("/module_mine/index/mycenter")
                }
            }
        })
        requireView().findViewById<TextView>(R.id.btn_copy).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // The clipboard service is fetched through BaseActivity.context, not the
                // fragment's own context.
                val cmb = BaseActivity.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip's label is the package name and its text is the raw invite code,
                // without the prefix shown on screen.
                cmb.primaryClip =
                    ClipData.newPlainText(Constants.PACKAGE_NAME, Constants.INVITE_CODE)
                toast("复制成功")
            }
        })
    }

    /**
     * 更新邀请码
     */
    private fun invitationCodeVisibility() {
        // The code is shown and the copy button made visible only when the user is not a tourist
        // and review state is off. Otherwise the text is cleared and the button is made INVISIBLE,
        // so it keeps its layout space.
        if (!Constants.IS_TOURIST && !Constants.DYNC_REVIEW_STATE) {
            LogUtils.tag("INVITE_CODE_BTT").d("INVITE_CODE : ${Constants.INVITE_CODE}")
            view?.findViewById<TextView>(R.id.invitation_code)?.apply {
                text = "邀请码：${Constants.INVITE_CODE}"
            }
            view?.findViewById<TextView>(R.id.btn_copy)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.invitation_code)?.apply {
                text = ""
            }
            view?.findViewById<TextView>(R.id.btn_copy)?.visibility = View.INVISIBLE
        }
    }

    override fun onVisible() {
        super.onVisible()
        // The page event is reported on every visibility, even after the ad cap is reached.
        EventReporter.report("wd_s")
        // Example: the first visibility sets showCount to 1 and tries the ad, and the second sets
        // it to 2. The third and later skip it, even if an earlier attempt was stopped by the time
        // gate.
        if (showCount < 2) {
            showCount++
            LogUtils.tag("MineOnVisibleTest").i("shoucount=$showCount")
            if (!Constants.DYNC_REVIEW_STATE) {
                createAd()
            }
        }
    }

    private fun createAd() {
        val mTimeMillis = System.currentTimeMillis()
        //保持大于1s钟执行一次广告
        if (abs(mTimeMillis - KueRouter.mLastClickTime) < 1000) {
            return
        }
        // The shared timestamp is written before the ad is requested, so any other code checking
        // KueRouter.mLastClickTime is also held off for a second.
        KueRouter.mLastClickTime = System.currentTimeMillis()
        val adManager = AdManager
        val position: String = "in_mine_dialog"
        // The position key selects the slot, and the ad is placed into frame_ad.
        adManager.showAd(
            this,
            position,
            requireView().findViewById<FrameLayout>(R.id.frame_ad)
        )
    }

    private fun updateUserUI() {
        // GlobalScope is not tied to this fragment's lifecycle, so the block can finish after the
        // view is gone; the view?. lookups then do nothing.
        GlobalScope.launch(Dispatchers.Main) {
            val userInfoEntity = withContext(Dispatchers.IO) {
                loadUserInfo()
            }
            // The checks skip the update when loading returned null or the host activity is
            // missing or finishing.
            if (userInfoEntity != null && activity != null && activity?.isFinishing == false) {
                // Avatar order: a non-empty head_img is loaded remotely; otherwise SEX 1 uses the
                // man drawable, and any other SEX value, including 0, uses the woman drawable.
                when {
                    !userInfoEntity.head_img.isNullOrEmpty() -> view?.findViewById<ImageView>(
                        R.id.image_head_image
                    )?.load(
                        userInfoEntity.head_img,
                        null,
                        null,
                        dp_45
                    )
                    Constants.SEX == 1 -> {
                        view?.findViewById<ImageView>(R.id.image_head_image)
                            ?.load(R.drawable.img_head_man)
                    }
                    else -> {
                        view?.findViewById<ImageView>(R.id.image_head_image)
                            ?.load(R.drawable.img_head_woman)
                    }
                }
                // The login button is hidden when member is 1 or review state is on, and shown in
                // every other case.
                if (userInfoEntity.member == 1 || Constants.DYNC_REVIEW_STATE) {
                    view?.findViewById<TextView>(R.id.btn_login)?.visibility = View.GONE
                } else {
                    view?.findViewById<TextView>(R.id.btn_login)?.visibility = View.VISIBLE
                }
                view?.findViewById<TextView>(R.id.txt_username)?.apply {
                    text = userInfoEntity.user_name
                }
                invitationCodeVisibility()
            }
        }
    }

}
