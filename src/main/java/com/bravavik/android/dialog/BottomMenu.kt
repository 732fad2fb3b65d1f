package com.bravavik.android.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bravavik.android.dialog.listener.ItemSelectListener
import com.kongzue.dialog.util.BaseDialog

/**
 * A menu at the bottom of the screen: a title (once set), the items and a cancel row. Picking an
 * item closes the menu and hands its text and index to the listener.
 */
class BottomMenu private constructor(activity: AppCompatActivity, items: Array<String>, listener: ItemSelectListener) : BaseDialog() {
    private val dialog = Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
    private val titleView = row(activity, "", Color.GRAY).apply { visibility = View.GONE }

    init {
        val list = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(titleView)
            items.forEachIndexed { i, text ->
                addView(row(activity, text, Color.DKGRAY).apply {
                    setOnClickListener {
                        dialog.dismiss()
                        listener.onClick(text, i)
                    }
                })
            }
            addView(row(activity, "取消", Color.RED).apply { setOnClickListener { dialog.dismiss() } })
        }
        dialog.setContentView(list)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun row(activity: AppCompatActivity, text: String, color: Int) = TextView(activity).apply {
        this.text = text
        setTextColor(color)
        textSize = 16f
        gravity = Gravity.CENTER
        val pad = (14 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    fun setTitle(title: String?): BottomMenu {
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }

    companion object {
        @JvmStatic
        fun show(activity: AppCompatActivity, items: Array<String>, listener: ItemSelectListener) =
            BottomMenu(activity, items, listener).also { it.dialog.show() }
    }
}
