/*
 * Shows a dialog telling the user how many coins were received, reading the amount back from the
 * fragment arguments. initViews hands off to initView, which fills the tips line and wires both
 * the add-coin button and the close icon to dismissAllowingStateLoss. That override resets
 * stateCode to -1 before dismissing.
 */
package com.zm.module.wallpaper.dialog

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.zm.common.BaseDialogFragment
import com.zm.common.utils.HtmlUtils
import com.zm.module.wallpaper.R

/**
 * The coin text is kept in the arguments, where a dialog the system recreates finds it again, and
 * is shown in the tips line. newInstance only puts it there.
 */
class CoinDialog :
    BaseDialogFragment() {
    companion object {
        fun newInstance(coin: String): CoinDialog {
            return CoinDialog().apply { arguments = bundleOf("coin" to coin) }
        }

    }

    /**
     * requireArguments throws when arguments are missing, so the dialog must be built through
     * newInstance; getString can still give null, which the string template in the tips line
     * prints as the text null.
     */
    private val coin get() = requireArguments().getString("coin")

    private var stateCode = -1
    private var claimed = false
    override fun contentViewId(): Int {
        return R.layout.dialog_coin
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        val txtTips = requireView().findViewById<TextView>(R.id.txt_tips)
        // The amount sits in red between two grey fragments inside a big-font span; HtmlUtils
        // turns the markup into styled text.
        val html = "<big><font color='#333333'>已领取</font> <font color='red'> $coin </font> <font color='#333333'>金币</font></big>"
        txtTips.text = HtmlUtils.fromHtml(html)

        val btnAddCoin = requireView().findViewById<TextView>(R.id.btn_add_coin)
        // This button and the close icon below both only dismiss the dialog; neither does anything
        // else.
        btnAddCoin.setOnClickListener {
            dismissAllowingStateLoss()
        }
        val imgClose = requireView().findViewById<View>(R.id.img_close)
        imgClose.setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun dismissAllowingStateLoss() {
        stateCode = -1
        super.dismissAllowingStateLoss()
    }

    override fun initViews(view: View) {
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
