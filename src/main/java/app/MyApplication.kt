package app

import com.zm.common.BaseApplication
import com.zm.common.router.KueRouter

/** The application: framework set-up and the route table (path -> class name). */
class MyApplication : BaseApplication() {
    companion object {
        private var instance: MyApplication? = null

        @JvmStatic
        fun getInstance(): MyApplication? = instance

        private const val W = "com.zm.module.wallpaper.component"
        val ROUTES = mapOf(
            "/app/splash" to "com.ys.peaswalk.component.SplashFragment",
            "/app/zy_index" to "com.ys.peaswalk.component.YKMainFragment",
            "/app/splashAd" to "com.ys.peaswalk.component.SplashAdFragment",
            "/module_mine/index" to "com.ys.module.mine.component.MineFragment",
            "/module_mine/index/login" to "com.ys.module.mine.component.LoginFragment",
            "/module_mine/index/mycenter" to "com.ys.module.mine.component.MyCenterFragment",
            "/module_task/page" to "com.zm.module.task.component.TaskPageFragment",
            "/module_wallpaper/index" to "$W.fragment.WallPaperFragment",
            "/module_wallpaper/list" to "$W.activity.WallListActivity",
            "/module_wallpaper/BROWSE" to "$W.activity.TikTokActivity",
            "/module_publish/index" to "$W.fragment.PublishFragment",
            "/module_publish/auto_wallpaper" to "$W.fragment.AutoChangeWallpaperFragment",
            "/module_publish/auto_wallpaper/library" to "$W.fragment.WallpaperLibraryFragment",
            "/module_publish/upload_img" to "$W.activity.UploadImgActivity",
            "/task/service" to "service.TaskServiceImpl",
            "/wallpaper/service" to "service.WallPaperServiceImpl",
            "/mine/service" to "service.MineServiceImpl",
            "/main/service" to "com.ys.peaswalk.component.MainServiceImpl"
        )
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        KueRouter.setup(this, ROUTES)
    }
}
