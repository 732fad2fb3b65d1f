package com.ys.peaswalk.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bravavik.android.badge.BadgeManager
import com.google.gson.JsonObject
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.R
import com.zm.common.Kue
import com.zm.sdk_badge.bean.BradgeConfig
import configs.API
import configs.Constants
import configs.get
import configs.getArray
import configs.getHttp
import configs.getSp

/** A bottom tab the server describes. */
data class NavTabEntity(val name: String? = null, val path: String? = null, val icon: String? = null)

/** The start's requests: login check, the day's first step, the bridge config (review state, badge), the tabs. */
class HomeViewModel : ViewModel() {
    private val loginChecked = MutableLiveData<Boolean>()
    private val navTabData = MutableLiveData<List<NavTabEntity>?>()

    fun getLoginChecked(): LiveData<Boolean> = loginChecked

    /** Posted once the tabs are known (null when they could not be had): the start may go on. */
    fun getNavTabData(): LiveData<List<NavTabEntity>?> = navTabData

    /** Takes the review state last known, until the bridge config answers again. */
    fun prepare() {
        Constants.DYNC_REVIEW_STATE = Kue.kue.getSp().getBoolean("review_state", Constants.DYNC_REVIEW_STATE)
    }

    /** Asks the server whether the stored token still signs the user in; posts the answer (false on failure). */
    fun checkLogin() {
        getHttp(Kue.kue).post {
            url = API.CHECK_LOGIN
            then { loginChecked.postValue(get(it, JsonObject::class.java)?.get("login")?.asBoolean == true) }
            `catch` { loginChecked.postValue(false) }
        }
    }

    /** Reports the day's first step count; the day is stored once the server took it. */
    fun requestInitStep() {
        getHttp(Kue.kue).post {
            url = API.INIT_STEP
            data = mapOf("step" to 0)
            then { Kue.kue.getSp().edit().putLong("InitStepSaveTime", System.currentTimeMillis()).apply() }
        }
    }

    /** Loads the review state and the launcher badge's settings (the badge starts with them), then the tabs. */
    fun loadBridgeConfig() {
        getHttp(Kue.kue).post {
            url = API.BRIDGE_CONFIG
            then {
                val review = get(it, JsonObject::class.java)?.get("review_state")?.asInt == 1
                Constants.DYNC_REVIEW_STATE = review
                Kue.kue.getSp().edit().putBoolean("review_state", review).apply()
                get(it, BradgeConfig::class.java)?.let { config ->
                    BadgeManager.init(Kue.kue.context, MainActivity::class.java.name, config, R.mipmap.icon_launcher)
                }
                loadNavTabs()
            }
            `catch` { loadNavTabs() }
        }
    }

    private fun loadNavTabs() {
        getHttp(Kue.kue).post {
            url = API.NAV_TABS
            then { navTabData.postValue(getArray(it, NavTabEntity::class.java)) }
            `catch` { navTabData.postValue(null) }
        }
    }
}
