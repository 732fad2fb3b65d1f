package configs

import android.content.Context
import android.content.SharedPreferences
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zm.common.Kue

/** Route of the main screen that the splash replaces itself with. */
const val APP_MAIN = "/app/zy_index"

/** The app's preferences. */
fun getSp(kue: Kue): SharedPreferences = kue.context.getSharedPreferences("kue_config", Context.MODE_PRIVATE)

@JvmName("getSpOf")
fun Kue.getSp(): SharedPreferences = getSp(this)

/** Loads an address, file or drawable id into this view, rounding its corners by [radius] px. */
fun ImageView.load(src: Any?, placeholder: Int? = null, error: Int? = null, radius: Float = 0f) {
    var o = RequestOptions()
    placeholder?.let { o = o.placeholder(it) }
    error?.let { o = o.error(it) }
    if (radius >= 1f) o = o.transform(RoundedCorners(radius.toInt()))
    Glide.with(this).load(src).apply(o).into(this)
}

/** State of the user and of the app's review mode, filled from the server's answers. */
class Constants {
    companion object {
        var DYNC_REVIEW_STATE = false
        var UID = 0
        var SEX = 0
        var IS_TOURIST = true
        var INVITE_CODE = ""
        const val PACKAGE_NAME = "com.ys.peaswalk"
        /** A jump left by a push or the widget for the main screen, e.g. "push" and its address. */
        var intentKey: String? = null
        var intentValue: String? = null
    }
}

/**
 * Paths of the server's endpoints. [BASE_URL] is the server address, a setting: the system
 * property "api.base.url" or the environment variable API_BASE_URL, else this machine's port 8800.
 */
object API {
    @JvmStatic
    var BASE_URL: String = System.getProperty("api.base.url") ?: System.getenv("API_BASE_URL") ?: "http://127.0.0.1:8800/"
    /** + "{type}/{category id or all}/{page}" */
    const val GET_MEDIE_DATA = "sucai/list/"
    /** + "{category id}/{id}": the items after that one in its category */
    const val GET_DETAIL_DATA = "sucai/detail/"
    /** + "{type}": the categories of a media type */
    const val GET_TAB = "sucai/category/"
    /** + "{id}": counts one play */
    const val REQUEST_MP3_PLAY = "sucai/play/"
    const val GET_RECOMMEND_WALLPAPER = "sucai/recommend"
    const val MY_UPLOADS = "sucai/myUploads"
    /** multipart: "file" and "type" */
    const val UPLOAD_IMG = "sucai/upload"
    const val GET_CHARGE_COIN = "ciCommon/task/bddTask/chargeCoin"
    const val GET_TASKS = "ciCommon/task/bddTask/getTasks"
    const val FINISH_TASK = "ciCommon/task/bddTask/finishTask"
    const val STRATEGY_DIALOGS = "walk/strategy_dialog/get_list"
    const val USER_INFO = "user/info"
    const val COIN_INFO = "user/coin"
    const val CHECK_LOGIN = "user/checkLogin"
    /** "step": today's first step count */
    const val INIT_STEP = "walk/step/init"
    const val BRIDGE_CONFIG = "app/bridgeConfig"
    const val NAV_TABS = "app/navTabs"
}

/** Task web pages served beside the API. */
object H5 {
    val REFECT_URL get() = API.BASE_URL.trimEnd('/') + "/h5/coin"
    val EXTRACT_URL get() = API.BASE_URL.trimEnd('/') + "/h5/extract"
}

/** The sign-in token, kept in the preferences and sent with every request. */
object TokenHelper {
    fun getToken(context: Context): String =
        context.getSharedPreferences("kue_config", Context.MODE_PRIVATE).getString("token", "") ?: ""

    fun setToken(context: Context, token: String?) {
        context.getSharedPreferences("kue_config", Context.MODE_PRIVATE).edit().putString("token", token).apply()
    }
}
