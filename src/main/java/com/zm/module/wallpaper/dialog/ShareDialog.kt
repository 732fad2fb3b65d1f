/*
 * Bottom dialog that shares a web link to WeChat moments or a WeChat chat, or copies the link to
 * the clipboard. A caller first passes the link, title, description and image through
 * setShareData, then shows the dialog; initViews wires one shared click listener to the three rows
 * and a separate one to cancel. Each share branch reports an event and records the chosen channel
 * under shareType, and every row tap ends by dismissing. onActivityCreated anchors the window to
 * the bottom at full width with a dimmed background and custom animation.
 */
package com.zm.module.wallpaper.dialog

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.bravavik.android.prefkeys.EventReporter
import com.bravavik.android.util.SpUtils
import com.zm.common.BaseDialogFragment
import com.zm.common.Kue
import com.zm.module.share.ShareUntil
import com.zm.module.wallpaper.R
import configs.Constants
import configs.getSp

class ShareDialog : BaseDialogFragment() {
    /**
     * Plain fields, empty until setShareData runs; they live only in this instance and are not put
     * into the arguments.
     */
    private var linkUrl = ""
    private var title = ""
    private var desc = ""
    private var imgUrl = ""

    override fun contentViewId() = R.layout.dialog_share

    @SuppressLint("SetTextI18n")
    fun setShareData(linkUrl: String, title: String, desc: String, imgUrl: String): ShareDialog {
        this.linkUrl = linkUrl
        this.title = title
        this.desc = desc
        this.imgUrl = imgUrl
        return this
    }

    override fun initViews(view: View) {
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {

        // One listener serves all three rows, branching on the clicked view id; whichever branch
        // runs, dismiss follows.
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.shareMoment -> {//朋友圈 分享给朋友圈
                    EventReporter.report("sr_cc", "2", "")
                    // The two share branches differ in this last argument (1 here, 0 for a chat),
                    // the event value and the stored shareType.
                    ShareUntil.shareWebToWx(linkUrl, title, desc, imgUrl, 1)

                    // Moments records shareType 2 only in the getSp preferences, while the chat
                    // branch below writes 1 to both SpUtils and getSp.
                    val edit = Kue.kue.getSp().edit()
                    edit.putString("shareType", "2")
                    edit.apply()
                }

                R.id.shareSession -> {//会话  分享给微信好友
                    ShareUntil.shareWebToWx(linkUrl, title, desc, imgUrl, 0)
                    EventReporter.report("sr_cc", "1", "")
                    SpUtils.getInstance().putString("shareType", "1")

                    val edit = Kue.kue.getSp().edit()
                    edit.putString("shareType", "1")
                    edit.apply()
                }


                R.id.copyUrl -> {
                    // With no attached context nothing is copied, reported or toasted, but the
                    // dialog still dismisses.
                    context?.let { ctx ->
                        val cmb: ClipboardManager =
                            ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The clipboard label is the package name constant and the clip text is
                        // the link.
                        val cmd = ClipData.newPlainText(Constants.PACKAGE_NAME, linkUrl + "")
                        cmb.setPrimaryClip(cmd)
                        EventReporter.report("sr_cp", "", "")
                        Toast.makeText(ctx, "复制链接到剪贴板", Toast.LENGTH_SHORT).show()
                    }
                    //复制链接

                }
            }
            dismiss()
        }

        requireView().findViewById<LinearLayoutCompat>(R.id.shareMoment)
            .setOnClickListener(listener)
        requireView().findViewById<LinearLayoutCompat>(R.id.shareSession)
            .setOnClickListener(listener)
        requireView().findViewById<LinearLayoutCompat>(R.id.copyUrl)
            .setOnClickListener(listener)

        // Cancel dismisses with state loss allowed, unlike the rows, which call dismiss.
        requireView().findViewById<AppCompatTextView>(R.id.cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // dialog is non-null only while this fragment shows as a dialog; otherwise the !! throws.
        dialog!!.let {
            it.window?.let { window ->
                // 自定义动画
                window.setWindowAnimations(R.style.dialog_bottom_animation)
            }
            it.window?.let { setWindow ->
                val params = setWindow.attributes
                params.dimAmount = 0.5f// 设置阴影  0.0f 透明
                // Bottom gravity with full width and wrapped height makes the dialog a strip along
                // the lower edge of the screen.
                params.gravity = Gravity.BOTTOM
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                setWindow.attributes = params
                // Lets the user cancel this dialog, for example with back, unlike the two
                // permission dialogs.
                setCancelable(true)
            }
        }
    }


    /**
     * The styleId argument is ignored; this dialog always uses DialogCommon.
     */
    override fun style(styleId: Int) = R.style.DialogCommon
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
