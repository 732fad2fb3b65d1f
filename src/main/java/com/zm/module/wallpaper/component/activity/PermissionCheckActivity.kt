/*
 * Shows a screen of permission shortcuts and returns RESULT_OK when the user leaves through the
 * toolbar's navigation button or the set-lock button. Each of the other four buttons opens a
 * settings page: overlay permission, the app's permission editor for the lock and background
 * entries, and auto-start. The immersion bar is set up before the layout is inflated, with a
 * transparent status bar and, by default, a hidden navigation bar.
 */
package com.zm.module.wallpaper.component.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.bravavik.android.permission.OverlayPermission
import com.zm.module.wallpaper.util.SettingPermissionUtils
import com.zm.module_common.R

class PermissionCheckActivity : AppCompatActivity() {

    //默认初始化
    private fun initImmersionBar(isDarkFont: Boolean = true, hideNavigationBar: Boolean = true) {
        ImmersionBar.with(this).apply {
            // The 0.3f is the status-bar alpha passed along with the dark-font setting.
            statusBarDarkFont(isDarkFont, 0.3f)
            statusBarColor(android.R.color.transparent)
            navigationBarColor(R.color.black)
            // With the default hideNavigationBar=true the navigation bar is hidden; passing false
            // shows the bars again.
            if(hideNavigationBar) hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR) else hideBar(BarHide.FLAG_SHOW_BAR)
        }.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initImmersionBar()
        setContentView(com.zm.module.wallpaper.R.layout.activity_permission_check)
        findViewById<Toolbar>(com.zm.module.wallpaper.R.id.toolbar).run {
            setNavigationOnClickListener {
                // This exit and the set-lock button both return RESULT_OK, so the caller cannot
                // tell which one was used or whether any permission was granted.
                setResult(RESULT_OK)
                finish()
            }
        }
        findViewById<TextView>(com.zm.module.wallpaper.R.id.tv_permission_suspend).setOnClickListener {
            OverlayPermission.openSettings(this, 0)
        }
        // The lock and background entries open the same permission editor.
        findViewById<TextView>(com.zm.module.wallpaper.R.id.tv_permission_lock).setOnClickListener {
            SettingPermissionUtils.openPermissionEditor(this)
        }
        findViewById<TextView>(com.zm.module.wallpaper.R.id.tv_permission_background).setOnClickListener {
            SettingPermissionUtils.openPermissionEditor(this)
        }
        findViewById<TextView>(com.zm.module.wallpaper.R.id.tv_permission_auto).setOnClickListener {
            SettingPermissionUtils.openAutoStart(this)
        }
        findViewById<TextView>(com.zm.module.wallpaper.R.id.tv_set_lock).setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }

}
