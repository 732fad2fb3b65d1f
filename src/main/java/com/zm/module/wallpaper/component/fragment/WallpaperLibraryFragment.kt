/*
 * Shows the user's wallpaper library as a three-column grid and lets the user preview, delete or
 * add wallpapers, either picked from the gallery or fetched as recommendations over HTTP.
 * mWallpaperList is the shared state: the adapter is built on it, and each add or delete changes
 * it, calls notifyDataSetChanged and passes the change to AutoChangeWallpaperHelper for storage.
 * initView must run before initData, since initData needs the view and fills the adapter.
 * Recommended wallpapers are first downloaded one file at a time; the counter index gathers the
 * download callbacks, and the batch is committed once all have reported.
 */
package com.zm.module.wallpaper.component.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.bravavik.android.prefkeys.EventReporter
import com.bravavik.android.util.DownloadCallback
import com.bravavik.android.util.DownloadTask
import com.bravavik.android.util.GlideEngine
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.ToastUtils
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.adapter.ItemWallpaperViewerAdapter
import com.zm.module.wallpaper.data.WallpaperData
import com.zm.module.wallpaper.data.WallpaperNetData
import com.zm.module.wallpaper.util.AutoChangeWallpaperHelper
import configs.API
import configs.getArray
import configs.getHttp
import java.io.File

/**
 * Registers this fragment with ARouter under this path so it can be opened by route.
 */
@Route(path = "/module_publish/auto_wallpaper/library")
class WallpaperLibraryFragment : BaseFragment() {

    /**
     * Created in initView; it stays null until the view exists, so later calls use ?. or !!.
     */
    var mAdapter: ItemWallpaperViewerAdapter? = null
    /**
     * The adapter is built on this same list, so every change here is followed by
     * notifyDataSetChanged.
     */
    val mWallpaperList: MutableList<WallpaperData> by lazy { mutableListOf() }
    /**
     * Caps the library size; the gallery picker may select only the free slots, for example 49 -
     * 45 = 4 when 45 wallpapers are stored.
     */
    val maxImgSize = 49
    /**
     * Counts the finished download callbacks of the current recommendation batch; checkResult
     * compares it with the batch size.
     */
    private var index = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The value from super is ignored; this layout is the fragment's view.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_wallpaper_library, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Loads data only on first visibility, which needs initView to have set up the adapter and
        // views already.
        initData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {

        requireView().findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            router.back()
        }
        //初始化网格布局管理器
        (requireView().findViewById<RecyclerView>(R.id.recycler_wallpaper_lib)).run {
            // Three columns per row.
            layoutManager = GridLayoutManager(this.context, 3)
            mAdapter = ItemWallpaperViewerAdapter(mWallpaperList)
            mAdapter!!.itemClickListener = {
                //查看图片
                val localMedia = LocalMedia(it.path ?: it.url, 0, PictureMimeType.ofImage(), "image/jpeg")
                actionToImg(true, localMedia)
            }
            mAdapter!!.deleteClickListener = {
                //删除图片
                delWallpaper(it)
            }
            adapter = mAdapter
        }
        //管理按钮
        requireView().findViewById<TextView>(R.id.toolbar_right).setOnClickListener {
            mAdapter?.run {
                // The adapter flips its edit mode and reports the new state, which sets the button
                // text and the reported event.
                toggleEditMode { isEdit ->
                    // 直接在回调中更新按钮文本
                    requireView().findViewById<TextView>(R.id.toolbar_right).apply {
                        if (isEdit) {
                            text = "完成"
                            EventReporter.report("ar_pnc")
                        } else {
                            text = "编辑"
                            EventReporter.report("ar_pno")
                        }
                    }
                }
            }
        }
        //+按钮
        requireView().findViewById<TextView>(R.id.add_wallpaper)
            .setOnClickListener {
                EventReporter.report("ar_pac")
                // At the cap the picker is not opened at all, because maxSelectNum would be zero.
                if (mWallpaperList.size >= maxImgSize) {
                    ToastUtils.toast("壁纸库已满")
                } else {
                    actionToImg(false)
                }
            }
    }

    private fun initData() {
        //1.拉取本地的壁纸列表展示
        val localWallpapers = AutoChangeWallpaperHelper.getWallpaperList()
        // An empty library shows the placeholder, and fetches recommendations by itself only when
        // the caller passed isAutoRecommend = true.
        if (localWallpapers.isNullOrEmpty()) {
            //初始化空页面
            setNotData()
            //2.没有数据则去远程拉取推荐壁纸
            arguments?.run {
                if (this.getBoolean("isAutoRecommend")) {
                    checkStorePermission {
                        getWallpapersToNet()
                    }
                    EventReporter.report("ar_sss")
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.wait_add_wallpaper).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.toolbar_right).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recycler_wallpaper_lib).visibility =
                View.VISIBLE
            // isAddLib is false because these entries came from storage, so nothing is saved
            // again.
            addWallpaper(localWallpapers, false)
        }

    }

    /**
     * Switches to the empty state: manage button hidden, grid invisible, placeholder shown. The
     * recommend button triggers a fetch once storage permission is granted.
     */
    private fun setNotData() {
        requireView().findViewById<TextView>(R.id.toolbar_right).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycler_wallpaper_lib).visibility =
            View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.wait_add_wallpaper).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_recommend_wallpaper).apply {
            setOnClickListener {
                checkStorePermission {
                    getWallpapersToNet()
                }
                EventReporter.report("ar_prc")
            }
        }
    }

    /**
     * isCat = true previews catImg; false opens the multi-select gallery. Both run only after
     * storage permission is granted.
     */
    private fun actionToImg(isCat: Boolean, catImg: LocalMedia? = null) {
        checkStorePermission {
            if (isCat) {
                //判断当前是否为图片格式
                if (PictureMimeType.getMimeType(catImg?.mimeType) != PictureMimeType.ofImage()) {
                    // Returns only from the permission block, so a non-image entry just gets no
                    // preview.
                    return@checkStorePermission
                }
                PictureSelector.create(this@WallpaperLibraryFragment)
                    .themeStyle(R.style.picture_default_style)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(0, arrayListOf(catImg))
            } else {
                PictureSelector.create(this@WallpaperLibraryFragment)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(maxImgSize - mWallpaperList.size)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .selectionData(null)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>?) {
                            // A null result adds nothing, but the selection event is reported
                            // either way.
                            if (result != null) {
                                addWallpaperToLocal(result)
                            }
                            EventReporter.report("ar_apcs")
                        }

                        override fun onCancel() {
                        }
                    })
            }
        }
    }

    /**
     * Runs block at once if WRITE_EXTERNAL_STORAGE is already granted; otherwise block runs later,
     * from the RxPermissions result, and only if the user grants it.
     */
    fun checkStorePermission(block: () -> Unit) {
        val rxPermission = RxPermissions(this)
        val per = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (rxPermission.isGranted(per)) {
            block()
        } else {
            rxPermission.request(per)
                .subscribe {
                    if (it) {
                        block()
                    } else {
                        Toast.makeText(BaseActivity.context, "需要存储权限", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @UiThread
    private fun addWallpaper(wallpapers: List<WallpaperData>, isAddLib: Boolean = true) {
        // Appends to the existing entries, then refreshes the grid and makes the add button
        // visible.
        mWallpaperList.addAll(wallpapers)
        mAdapter?.notifyDataSetChanged()
        requireView().findViewById<TextView>(R.id.add_wallpaper).visibility = View.VISIBLE
        // Only the new batch is handed to the helper for storage, and only when isAddLib is true.
        if (isAddLib) AutoChangeWallpaperHelper.saveWallpaperList(wallpapers)

    }

    /**
     * 将本地的图片添加到壁纸库
     */
    fun addWallpaperToLocal(medias: List<LocalMedia>) {
        // Leaves the empty state before adding, since the picker returned at least a result list.
        requireView().findViewById<LinearLayout>(R.id.wait_add_wallpaper).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycler_wallpaper_lib).visibility =
            View.VISIBLE
        // Each media maps to exactly one WallpaperData, so flatMap acts here like map.
        val wallpapers = medias.flatMap {
            // Above API 28, the real path is used, falling back to androidQToPath. Older versions
            // use path, or the real path for a content URI without androidQToPath.
            val wp = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                it.realPath ?: it.androidQToPath
            } else {
                val imgpath = it.path
                if (imgpath.startsWith("content://") && it.androidQToPath == null) {
                    it.realPath
                } else {
                    it.path
                }
            }

            listOf(WallpaperData(wp))
        }
        addWallpaper(wallpapers)
    }

    private fun delWallpaper(wallpaper: WallpaperData) {
        // Does nothing when the entry is not in the list; the delete event below is reported in
        // both cases.
        if (mWallpaperList.remove(wallpaper)) {
            mAdapter?.notifyDataSetChanged()
            // The helper gets both the remaining list and the removed entry.
            AutoChangeWallpaperHelper.removeWallpaper(mWallpaperList, wallpaper)
            if (mWallpaperList.isEmpty()) {
                // An emptied library posts false on "auto_change_wallpaper" and returns to the
                // empty state.
                LiveEventBus.get<Boolean>("auto_change_wallpaper").post(false)
                setNotData()
            }
        }
        EventReporter.report("ar_pdc")
    }

    fun getWallpapersToNet() {
        // Fetch errors are only logged; the user sees no message and the empty state stays.
        getHttp(Kue.kue).get(standard@{
            url = API.GET_RECOMMEND_WALLPAPER
            catch {
                Log.d("WallpaperHelper", "壁纸拉取出错：$it")
            }
            then {
                // The HTTP result is handled on the UI thread because addWallpaper is @UiThread
                // and touches views. If the fragment has no activity or no view, the result is
                // dropped.
                activity?.runOnUiThread {//将数据转换成壁纸信息实体类
                    view ?: return@runOnUiThread
                    // Parses the response body into WallpaperNetData items; an empty list only
                    // shows a toast.
                    val wallpapers = getArray(it, WallpaperNetData::class.java)
                    if (wallpapers.isEmpty()) {
                        ToastUtils.toast("没有获取到数据")
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.wait_add_wallpaper).visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recycler_wallpaper_lib).visibility =
                            View.VISIBLE
                        addWallpaperToNet(wallpapers)
                    }
                }
            }
        })
    }

    /**
     * 将网络获取到的推荐壁纸添加到壁纸库
     */
    fun addWallpaperToNet(netWallpapers: List<WallpaperNetData>) {
        // Shows a spinner dialog that the user cannot dismiss; checkResult closes it once every
        // entry of the batch has reported.
        if (netWallpapers.isEmpty()) return
        val progressDialog = ProgressDialog(context)
        with(progressDialog) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage("资源加载中...")
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            create()
            show()
        }
        // 先将数据转换成一次性提交到壁纸库
        index = 0
        val data = netWallpapers.map {
            // Each entry starts with no local path and the item's preface as its url; downloadRes
            // fills in the path.
            WallpaperData(null, url = it.preface)
        }
        data.forEach {
            val imgUrl = it.url
            if (!imgUrl.isNullOrEmpty()) {
                //下载url
                downloadRes(imgUrl, it) {
                    // Each callback counts once. With three entries, the first two calls return
                    // early in checkResult and the third, at index = 3, commits the batch.
                    index++
                    checkResult(data, progressDialog)
                }
            }
        }
    }

    private fun checkResult(data: List<WallpaperData>, builder: ProgressDialog) {
        if (index < data.size) return
        // Commits all entries, including failed downloads, and saves them through addWallpaper's
        // default isAddLib = true.
        addWallpaper(data)
        builder.dismiss()

        requireView().findViewById<TextView>(R.id.toolbar_right).visibility =
            View.VISIBLE
        // Reports on "auto_change_wallpaper" that the library now holds wallpapers.
        LiveEventBus.get<Boolean>("auto_change_wallpaper").post(true)
    }

    private fun downloadRes(url: String, wallpaperData: WallpaperData, block: () -> Unit) {
        if (url.isNotEmpty()) {
            // Keeps the leading slash: for a url ending in "pics/sea.png" this gives "/sea.png",
            // so the file becomes "sea.png.jpeg" in the wallpaper folder.
            val fileName = url.substring(url.lastIndexOf("/"))
            val path =
                context?.getExternalFilesDir(null)?.absolutePath + "/wallpaper/"
            val pathFile = File(path)
            // Creates the app-specific wallpaper folder on first use.
            if (!pathFile.exists()) {
                pathFile.mkdirs()
            }
            val file = File("$path$fileName.jpeg")
            if (!file.exists()) {
                try {
                    // A failure here is ignored; the length check below decides whether to
                    // download.
                    file.createNewFile()
                } catch (ignored: Exception) {
                }
            }
            // A zero-length file, including one just created above, is treated as not yet
            // downloaded. A non-empty file is reused as it is: wallpaperData.path is set to it and
            // block runs at once.
            if (file.length() == 0L) {
                // DownloadTask writes into file; only a successful download sets the entry's local
                // path.
                DownloadTask(url, file, object : DownloadCallback {
                    override fun onSuccess() {
                        wallpaperData.path = file.absolutePath
                        block()
                    }

                    // A failed download counts as reported back too; its entry keeps no path.
                    override fun onError() {
                        block()
                    }
                    override fun onProgress(progress: Int) {
                    }
                }).execute()
            } else {
                wallpaperData.path = file.absolutePath
                block()
            }
        } else Log.e("WallpaperHelper", "downloadRes: 下载地址不存在")
    }

    /**
     * Only delegates to BaseFragment. Views are looked up through requireView each time they are
     * used, so no view references are held here that would need clearing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
