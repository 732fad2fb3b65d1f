package com.zm.sport_zy.fragment.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ys.peaswalk.R
import com.zm.common.BaseFragment

/** The middle tab of the main screen: its title and an empty record list. */
class FoodRecordFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_food_record, container, false)
}
