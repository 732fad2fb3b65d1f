/*
 * Shows the user's name and id. The back button closes the screen. The user is fetched with the
 * blocking loadUserInfo on the IO dispatcher, then written to the two text views on main.
 */
package com.ys.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ys.module.mine.R
import com.zm.common.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The signed-in user's name and id. */
@Route(path = "/module_mine/index/mycenter")
class MyCenterFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_my_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_center_back).setOnClickListener { router.back() }
        // GlobalScope is not tied to the fragment, so the load goes on after it closes. The views
        // are reached through the fragment's view, which is then null, so nothing is written.
        GlobalScope.launch(Dispatchers.Main) {
            // A failed load returns early and leaves the text views as inflated.
            val user = withContext(Dispatchers.IO) { loadUserInfo() } ?: return@launch
            this@MyCenterFragment.view?.findViewById<TextView>(R.id.txt_center_name)?.text = user.user_name
            this@MyCenterFragment.view?.findViewById<TextView>(R.id.txt_center_id)?.text = "ID：${user.uid}"
        }
    }
}
