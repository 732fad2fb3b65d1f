/*
 * Shows a routed publish menu that offers either picking one image from the gallery or going to
 * the upload route in video mode. On first visibility it wires both buttons. After a short delay
 * it opens a checkbox with a rotation, and unchecking that checkbox closes the page once the
 * reverse rotation ends. The image choice runs in order through a storage permission check, the
 * picture selector, checks on the chosen file, and finally navigation to the upload route with the
 * selected media. Events are reported on create, on destroy and on each choice.
 */
package com.zm.module.wallpaper.component.fragment

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.motion.widget.MotionLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.bravavik.android.prefkeys.EventReporter
import com.bravavik.android.util.GlideEngine
import com.bravavik.android.util.ToastHelper
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.ImmersiveModeUtil
import com.zm.module.wallpaper.R
import io.reactivex.rxjava3.functions.Consumer
import java.io.File

@Route(path = "/module_publish/index")
class PublishFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventReporter.report("uu_s")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with no parent and without attaching, so the fragment framework adds the
        // returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_publish_page, null, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventReporter.report("uu_cl")
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The close animation's end handler passes true again, so these two calls bracket the time
        // the menu is shown.
        ImmersiveModeUtil.setStatusBarDarkMode(activity, false)
        requireView().findViewById<TextView>(R.id.tv_publish_graphic).setOnClickListener {
            EventReporter.report("uu_cc" , "2")
            // Only the image choice waits for the storage permission; the video choice navigates
            // at once.
            checkStorePermission {
                selectImg()
            }

        }

        requireView().findViewById<TextView>(R.id.tv_publish_video).setOnClickListener {
            EventReporter.report("uu_cc" , "1")
            ARouter.getInstance().build("/module_publish/upload_img")
                .withBoolean("isImg", false)
                .navigation()
            // Pops this page right after starting navigation, so returning from upload does not
            // land on the menu.
            router.back()
        }


        val box = requireView().findViewById<CheckBox>(R.id.cb_publish)
        // After 100 ms the box is clicked once before its change listener is set, so that first
        // toggle never runs the close path.
        box.postDelayed({
            box.performClick()
            // A tap on the background toggles the box again, which unchecks it and triggers the
            // close handler.
            requireView().findViewById<MotionLayout>(R.id.motion_bg).setOnClickListener {
                box.performClick()
            }
            box.animate().rotation(135F).setDuration(250).start()
            box.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!isChecked)
                    // Only unchecking reacts. The box turns from 135 to -90 degrees over 250 ms,
                    // and the page is popped only after that animation ends.
                    buttonView.animate().rotation(-90F).setDuration(250)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)

                                router.back()
                                ImmersiveModeUtil.setStatusBarDarkMode(activity, true)
                            }
                        })
                        .start()
            }


        }, 100)

    }


    fun selectImg() {
        // Allows a single image with compression enabled; selectionData(null) passes no
        // preselected items.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .maxSelectNum(1)
            .imageEngine(GlideEngine.createGlideEngine())
            .isCompress(true).queryMaxFileSize(5f)
            .minimumCompressSize(100)
            .selectionData(null)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // A null result is ignored silently, while an empty list shows a toast.
                    if (result == null) return
                    if (result.size == 0) {
                        ToastHelper.showShort(context, "未选择图片!")
                    } else {
                        EventReporter.report("uu_ccc")

                        val media = result.get(0)
                        // Above API 28 the path is the first non-null of realPath, androidQToPath
                        // and compressPath. At API 28 and below the branch yields compressPath, or
                        // path when that is null.
                        val path = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            media.realPath ?: media.androidQToPath ?: media.compressPath
                        } else {
                            if (media.path.startsWith("content://")){
                                if (!media.compressPath.isNullOrEmpty() && media.androidQToPath == null) {
                                    media.realPath
                                }
                            }

                            media?.compressPath ?: media?.path
                        }
                        // A missing path and a file that does not exist show the same toast and
                        // stop before any navigation.
                        if (path.isNullOrEmpty()) {
                            ToastHelper.showShort(context, "选择的图片不可用!")
                            return
                        }

                        if (!File(path).exists()) {
                            ToastHelper.showShort(context, "选择的图片不可用!")
                            return
                        }


                        // The whole LocalMedia is passed to the upload route, not the path checked
                        // above.
                        ARouter.getInstance()
                            .build("/module_publish/upload_img")
                            .withParcelable("img", media)
                            .navigation()
                        router.back()
                    }
                }

                // Cancelling the gallery leaves the menu open and shows no message.
                override fun onCancel() {
                }
            })
    }


    /**
     * When the permission is already granted, block runs synchronously. Otherwise it runs later,
     * inside the subscription, and only if the user grants the permission; a denial shows a toast
     * and block never runs.
     */
    fun checkStorePermission(block: () -> Unit) {
        val rxPermissions = RxPermissions(this)
        if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            block()
        } else {
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(granted: Boolean) {
                        if (granted) {
                            // 获取权限成功
                            block()
                        } else {
                            Toast.makeText(BaseActivity.context, "需要存储权限", Toast.LENGTH_SHORT).show()
                        }
                    }

                })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
