/*
 * Shows one OperateEntity as a full-screen, immersive dialog in which dialog_img fills the
 * background, an ad may fill frame_ad, and a tap dismisses it. The caller sets operateEntity and
 * the two callbacks after create() and before show(). show() falls back to a state-loss commit and
 * then starts the ring, which every dismissal stops. onShow runs showCallback. dismissCallback
 * runs on a content tap and, depending on close_rate, on a close tap.
 */
package com.zm.module.wallpaper.operate

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.gl.lib_ad.AdManager
import com.bravavik.android.prefkeys.EventReporter
import com.zm.common.utils.LogUtils
import com.zm.common.utils.LayoutUtils
import com.zm.common.utils.ScreenUtils
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.data.OperateEntity
import component.AroundMoveFrameLayout
import utils.RateUtil
import com.zm.module.wallpaper.util.RingUtils

class OperateDialog : DialogFragment(), DialogInterface.OnShowListener {

    companion object {
        fun create(): OperateDialog{
            return com.zm.module.wallpaper.operate.OperateDialog()
        }
    }

    private val logTag: String = "OperateDialog"
    /**
     * This is a plain property that is not put in the arguments bundle, so a dialog restored by
     * the system has null here, shows no image and tracks nothing.
     */
    var operateEntity: OperateEntity? = null

    /**
     * Both callbacks default to no-ops and, like operateEntity, are lost if the fragment is
     * recreated.
     */
    var dismissCallback: () -> Unit = {}
    var showCallback: () -> Unit = {}

    /**
     * Does nothing without operateEntity. Otherwise it always logs act with strategy_id and flag,
     * and reports subEn as the event name with strategy_id only when subEn is given.
     */
    private fun track(act: String, subEn: String? = null) {
        operateEntity?.also { entity ->
            //落点
            subEn?.also {
                EventReporter.report(it, entity.strategy_id.toString())
            }

            LogUtils.tag(logTag).d("act=$act,strategy_id=${entity.strategy_id},flag=${entity.flag}")
        }
    }

    /**
     * Every close path in this class ends here, so the ring started in show() is stopped here;
     * onCancel stops it for the back key and an outside tap, which close the dialog without it.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()

        LogUtils.tag(logTag).d("dismissAllowingStateLoss")

        RingUtils.stopRing()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        RingUtils.stopRing()
    }

    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.tag(logTag).d("onCreate")

        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)

        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog?.window?.decorView?.apply {
            systemUiVisibility =
                systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return super.onCreateDialog(savedInstanceState).apply {
            setOnShowListener(this@OperateDialog)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Sizing and immersive flags are set in onCreate, here and again in onStart, so they hold
        // whichever of these runs once the dialog window exists.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog?.window?.decorView?.apply {
            systemUiVisibility =
                systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
        }

        return inflater.inflate(R.layout.dialog_operate, container, false)
            .also {
                // The pop-up impression is reported under "s" each time the view is inflated.
                track("campaign_pop_show", "s")
            }
    }

    override fun onShow(dialog: DialogInterface?) {
        LogUtils.tag(logTag).d("onShow")
        showCallback()
    }

    override fun onStart() {
        super.onStart()

        LogUtils.tag(logTag).d("onStart")

        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog?.window?.decorView?.apply {
            systemUiVisibility =
                systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Glide.with(this).load(operateEntity?.dialog_img).into(requireView().findViewById<ImageView>(R.id.ivOperateBg))

        requireView().findViewById<ImageView>(R.id.ivOperateClose).apply {
            visibility = View.VISIBLE
            this.setOnClickListener {
                operateEntity?.apply {
                    // When RateUtil.calculation(close_rate) is true, the close counts as close1
                    // and also runs dismissCallback as a content tap would; otherwise it is only
                    // logged. Either way the dialog is dismissed, even with no entity.
                    if (RateUtil.calculation(close_rate)) {
                        track("campaign_pop_close1")
                        dismissCallback()
                    } else {
                        track("campaign_pop_close")
                    }
                }
                dismissAllowingStateLoss()
            }
        }

        // Covers taps on the whole root view, while the close button's own listener takes its
        // taps. A content tap is reported under "c" and always runs dismissCallback.
        view?.setOnClickListener {
            track("campaign_pop_click", "c")
            dismissCallback()
            dismissAllowingStateLoss()
        }

        // Corners are 10 dp on the image and 6 dp on the ad frame, truncated to whole pixels.
        LayoutUtils.setClipViewCornerRadius(requireView().findViewById<ImageView>(R.id.ivOperateBg), ScreenUtils.dpToPx(10f).toInt())
        LayoutUtils.setClipViewCornerRadius(requireView().findViewById<FrameLayout>(R.id.frame_ad), ScreenUtils.dpToPx(6f).toInt())

        // The ad is requested only when the in_kpop_dialog placement is enabled; otherwise
        // frame_ad stays empty and lantern_lay keeps its layout visibility.
        if(AdManager.isAdEnabled("in_kpop_dialog")) {
            AdManager.showAd(this, "in_kpop_dialog", requireView().findViewById<FrameLayout>(R.id.frame_ad), object :
                AdManager.AdCallback() {
                override fun onAdShow() {
                    super.onAdShow()
                    // The view is looked up through the fragment when the callback fires, so an ad
                    // event after the view is gone does nothing. lantern_lay is shown only while
                    // an ad is on screen.
                    this@OperateDialog.view?.findViewById<AroundMoveFrameLayout>(R.id.lantern_lay)?.apply {
                        visibility = View.VISIBLE
                    }
                }

                override fun onAdClose() {
                    super.onAdClose()
                    this@OperateDialog.view?.findViewById<AroundMoveFrameLayout>(R.id.lantern_lay)?.apply {
                        visibility = View.GONE
                    }
                }
            }
            )
        }
    }

    /**
     * A plain show throws IllegalStateException when the manager's state is already saved; the
     * catch then adds the dialog in a transaction committed allowing state loss.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            LogUtils.tag(logTag).e(e)

            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }

        // This runs after either path, so every show call starts the ring.
        RingUtils.startOperate()
    }

}
