package com.bravavik.android.base.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.zm.common.Kue
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads the app packages an H5 page offers, one task per (advId, pkgName, clickUrl): status and
 * progress for the page, an optional progress notification, install when done, open once installed.
 */
class IntegrateH5DownloadManager private constructor() {
    private class Task(val key: String, val id: Int, val file: File) {
        @Volatile var status = STATUS_NONE
        @Volatile var progress = 0f
        @Volatile var showNotification = false
        @Volatile var installWhenDone = false
        @Volatile var appName: String? = null
        @Volatile var call: Call? = null
    }

    private val tasks = ConcurrentHashMap<String, Task>()
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())
    private val context: Context get() = Kue.kue.context

    private fun key(advId: String?, pkgName: String?, clickUrl: String?) = "$advId|$pkgName|$clickUrl"

    private fun task(advId: String?, pkgName: String?, clickUrl: String?): Task {
        val key = key(advId, pkgName, clickUrl)
        return tasks.getOrPut(key) {
            val id = key.hashCode() and 0x7fffffff
            Task(key, id, File(File(context.filesDir, "h5download"), "$pkgName-$id.apk"))
        }
    }

    fun setShowNotification(advId: String?, pkgName: String?, clickUrl: String?, show: Boolean, appName: String?) {
        val task = task(advId, pkgName, clickUrl)
        task.appName = appName
        task.showNotification = show
        if (show) notify(task) else notifications().cancel(task.id)
    }

    fun getDownloadStatus(advId: String?, pkgName: String?, clickUrl: String?): Int {
        if (installed(pkgName)) return STATUS_INSTALLED
        return tasks[key(advId, pkgName, clickUrl)]?.status ?: STATUS_NONE
    }

    fun getProgress(advId: String?, pkgName: String?, clickUrl: String?): Float =
        tasks[key(advId, pkgName, clickUrl)]?.progress ?: 0f

    /** Shown in a notification and installed when done. */
    fun defaultDownload(advId: String?, pkgName: String?, clickUrl: String?, appName: String?) {
        val task = task(advId, pkgName, clickUrl)
        task.appName = appName
        task.showNotification = true
        task.installWhenDone = true
        start(task, clickUrl)
    }

    /** Silent: the page installs it later through installApp. */
    fun backgroundDownload(advId: String?, pkgName: String?, clickUrl: String?) {
        start(task(advId, pkgName, clickUrl), clickUrl)
    }

    fun cancel(advId: String?, pkgName: String?, clickUrl: String?) {
        val task = tasks.remove(key(advId, pkgName, clickUrl)) ?: return
        task.call?.cancel()
        task.file.delete()
        notifications().cancel(task.id)
    }

    fun installApp(advId: String?, pkgName: String?, clickUrl: String?, from: Int, appName: String?) {
        val task = tasks[key(advId, pkgName, clickUrl)] ?: return
        if (task.status == STATUS_COMPLETED && task.file.exists()) context.startActivity(installIntent(task.file))
    }

    /** Opens the deeplink when given and some app takes it, else the package's launch activity. */
    fun openApp(advId: String?, pkgName: String?, deeplinkUrl: String?, from: Int, appName: String?) {
        if (!deeplinkUrl.isNullOrEmpty()) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            } catch (e: ActivityNotFoundException) {
            }
        }
        val launch = pkgName?.let { context.packageManager.getLaunchIntentForPackage(it) } ?: return
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun start(task: Task, url: String?) {
        if (task.status == STATUS_DOWNLOADING) return notify(task)
        if (task.status == STATUS_COMPLETED && task.file.exists()) return done(task)
        val request = try {
            Request.Builder().url(url ?: "").build()
        } catch (e: IllegalArgumentException) {
            task.status = STATUS_FAILED
            return
        }
        task.status = STATUS_DOWNLOADING
        task.progress = 0f
        notify(task)
        val call = client.newCall(request)
        task.call = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = failed(task)

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use { save(task, it) }
                } catch (e: IOException) {
                    failed(task)
                }
            }
        })
    }

    private fun save(task: Task, response: Response) {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        val body = response.body!!
        val total = body.contentLength()
        val part = File(task.file.path + ".part")
        part.parentFile?.mkdirs()
        body.byteStream().use { input ->
            part.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var read = 0L
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    read += n
                    if (total > 0) {
                        val last = task.progress.toInt()
                        task.progress = read * 100f / total
                        if (task.progress.toInt() != last) notify(task)
                    }
                }
            }
        }
        if (tasks[task.key] !== task || !part.renameTo(task.file)) {
            part.delete()
            return
        }
        task.progress = 100f
        task.status = STATUS_COMPLETED
        done(task)
    }

    private fun done(task: Task) {
        notify(task)
        if (task.installWhenDone) main.post { if (task.file.exists()) context.startActivity(installIntent(task.file)) }
    }

    private fun failed(task: Task) {
        File(task.file.path + ".part").delete()
        if (tasks[task.key] !== task) return
        task.status = STATUS_FAILED
        notify(task)
    }

    private fun installed(pkgName: String?): Boolean = try {
        pkgName != null && context.packageManager.getPackageInfo(pkgName, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun installIntent(file: File): Intent {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".h5download", file)
        return Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    private fun notifications() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun notify(task: Task) {
        if (!task.showNotification) return
        val manager = notifications()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "download", NotificationManager.IMPORTANCE_LOW))
        }
        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setContentTitle(task.appName ?: task.file.name)
            .setOnlyAlertOnce(true)
        when (task.status) {
            STATUS_COMPLETED -> builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, task.id, installIntent(task.file),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            STATUS_FAILED -> builder.setSmallIcon(android.R.drawable.stat_notify_error)
            else -> builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true)
                .setProgress(100, task.progress.toInt(), false).setContentText("${task.progress.toInt()}%")
        }
        manager.notify(task.id, builder.build())
    }

    companion object {
        const val STATUS_NONE = 0
        const val STATUS_DOWNLOADING = 1
        const val STATUS_COMPLETED = 2
        const val STATUS_FAILED = 3
        const val STATUS_INSTALLED = 4
        private const val CHANNEL = "h5download"
        private val manager by lazy { IntegrateH5DownloadManager() }

        @JvmStatic
        fun getInstance(): IntegrateH5DownloadManager = manager
    }
}
