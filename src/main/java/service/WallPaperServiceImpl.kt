package service

import android.content.Context
import com.zm.module.wallpaper.operate.OperateManager

/** /wallpaper/service */
class WallPaperServiceImpl : IWallPaperService {
    override fun init(context: Context?) {}
    override fun loadKingConfig() = OperateManager.loadConfig()
}
