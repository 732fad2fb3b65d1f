package com.zm.module.wallpaper.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.bravavik.android.util.FileUtils
import com.bravavik.android.util.SpUtils
import com.zm.common.Kue
import java.io.File

/**
 * Sets the audio file saved under "ring_path" as the phone ring or alarm ("ring_type", a
 * RingtoneManager type), and plays the campaign popup's sound.
 */
object RingUtils {
    /** Screens that call [requestWriteSettings] handle this code in onActivityResult. */
    const val REQUEST_WRITE_SETTINGS = 1200

    private var ring: Ringtone? = null

    /** Without the WRITE_SETTINGS grant an activity is sent to grant it and nothing is set. */
    @JvmStatic
    fun setRingtone(context: Context?) {
        context ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            if (context is Activity) requestWriteSettings(context)
            return
        }
        val path = SpUtils.getInstance().getString("ring_path", null)
        val type = SpUtils.getInstance().getInt("ring_type", RingtoneManager.TYPE_RINGTONE)
        if (!FileUtils.isFileExists(path)) {
            Toast.makeText(context, "铃声文件不存在", Toast.LENGTH_SHORT).show()
            return
        }
        val uri = Uri.fromFile(File(path!!))
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri)
        Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun requestWriteSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, REQUEST_WRITE_SETTINGS)
    }

    /** Plays the phone's notification sound until [stopRing]. */
    @JvmStatic
    fun startOperate() {
        stopRing()
        val context = Kue.kue.context
        ring = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        ring?.play()
    }

    @JvmStatic
    fun stopRing() {
        ring?.stop()
        ring = null
    }
}
