package com.zm.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** A dialog whose view is the layout [contentViewId], set up in [initViews]. */
abstract class BaseDialogFragment : DialogFragment() {
    abstract fun contentViewId(): Int

    abstract fun initViews(view: View)

    /** The dialog theme; [styleId] is the default one (0: the activity's dialog theme). */
    open fun style(styleId: Int): Int = styleId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, style(0))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(contentViewId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }
}
