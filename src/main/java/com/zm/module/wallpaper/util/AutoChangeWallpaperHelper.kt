/*
 * Keeps the auto-change wallpaper settings (switch, random order, cycle time, stored list, rolling
 * index) in shared preferences, with a volatile in-memory cache in front of each value. Getters
 * fill a cache from preferences on first read, and setters write preferences only when the new
 * value differs from the cache. pickNextWallpaper chooses from the cached list, either at random
 * or by the stored index. scheduleAutoChange arms a broadcast alarm to
 * AutoChangeWallpaperReceiver. cancelAutoChange cancels that alarm and stops
 * AutoChangeWallpaperService. The apply methods decode a bitmap and hand it to WallpaperManager.
 */
package com.zm.module.wallpaper.util

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.content.edit

import app.SysNotifyReceiver

import com.bravavik.android.util.GsonUtils
import com.zm.common.Kue
import com.zm.libSettings.R
import com.zm.module.wallpaper.component.service.AutoChangeWallpaperReceiver
import com.zm.module.wallpaper.component.service.AutoChangeWallpaperService
import com.zm.module.wallpaper.data.WallpaperData

import configs.getSp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object AutoChangeWallpaperHelper {

    const val TAG = "WallpaperHelper"
    @Volatile
    private var cachedCycleTime: Int? = null
    @Volatile
    private var wallpaperList: MutableList<WallpaperData>? = null
    @Volatile
    private var cachedRandomOrder: Boolean? = null
    @Volatile
    private var cachedAutoOpen: Boolean? = null

    /**
     * Returns null when the file can't be decoded or decoding throws.
     */
    private fun loadBitmapFromPath(path: String): Bitmap? {
        return try {
            BitmapFactory.decodeFile(path)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Synchronized
    private fun loadWallpaperList(): MutableList<WallpaperData>? {
        // Once loaded, the cached list is returned and later changed in place. It stays null when
        // the key is missing or GsonUtils.isJson rejects the string, so the next call reads preferences again.
        return if (wallpaperList != null) {
            wallpaperList
        } else {
            val sp = Kue.kue.getSp()
            val jsonString = sp.getString("aw_wallpaper_data", null)
            if (jsonString.isNullOrEmpty()) {
                null
            } else {
                if (GsonUtils.isJson(jsonString)) {
                    val list = mutableListOf<WallpaperData>()
                    if (list.isNotEmpty())
                        list.clear()
                    // Parsed entries are copied into a mutable list, so later merges and removals
                    // can change it in place.
                    list.addAll(GsonUtils.fromJsonList(jsonString, WallpaperData::class.java))
                    wallpaperList = list
                } else {
                    null
                }
                wallpaperList
            }
        }
    }

    @Synchronized
    fun saveWallpaperList(list: List<WallpaperData>?) {
        if (list.isNullOrEmpty()) {
            wallpaperList = null
            val sharedPreferences: SharedPreferences = Kue.kue.getSp()
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.remove("aw_wallpaper_data")
            editor.apply()
            return
        } else {
            // Loads from preferences first, so the merge also sees entries persisted earlier and
            // not yet cached.
            val loadWallpaperList = loadWallpaperList()
            if (loadWallpaperList.isNullOrEmpty()) {
                wallpaperList = list.toMutableList()
            } else {
                val temp = mutableListOf<WallpaperData>()
                list.forEach { value ->
                    if (!loadWallpaperList.contains(value))
                        temp.add(value)
                }
                loadWallpaperList.addAll(temp)
                wallpaperList = loadWallpaperList
            }
        }
        val sharedPreferences: SharedPreferences = Kue.kue.getSp()
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        // The whole merged list is serialized again; apply writes it asynchronously.
        val jsonString = GsonUtils.toJson(wallpaperList)
        editor.putString("aw_wallpaper_data", jsonString)
        editor.apply()
    }

    fun loadBitmapFromResource(context: Context, @DrawableRes resId:Int): Bitmap? {
        return try {
            BitmapFactory.decodeResource(context.resources, resId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the cached list itself, not a copy.
     */
    fun getWallpaperList(): MutableList<WallpaperData>? {
        return loadWallpaperList()
    }

    fun setWallpaperFromResource(context: Context, @WallpaperType type: Int, @DrawableRes resId: Int) {
        val bitmap = loadBitmapFromResource(context, resId)
        applyBitmap(context, type, bitmap)
    }

    fun setWallpaperFromPath(context: Context, @WallpaperType type: Int, path: String) {
        val bitmap = loadBitmapFromPath(path)
        applyBitmap(context, type, bitmap)
    }

    /**
     * Does nothing for a null bitmap. On API 24 and above, LOCK sets only the lock screen and
     * DESKTOP only the home screen; ALL or any other value sets both. Older versions ignore the
     * type and set the home screen. Any exception is printed and swallowed.
     */
    fun applyBitmap(context: Context, @WallpaperType type: Int, bitmap: Bitmap?) {
        bitmap?.let {
            val wallpaperManager = WallpaperManager.getInstance(context)
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val value: Int = when (type) {
                        WallpaperType.LOCK -> WallpaperManager.FLAG_LOCK
                        WallpaperType.DESKTOP -> WallpaperManager.FLAG_SYSTEM
                        else -> WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
                    }
                    wallpaperManager?.setBitmap(it, null, true, value)
                } else {
                    wallpaperManager?.setBitmap(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * On API 26 and above the channel must exist before the notification is posted, so it is
     * registered under the same id passed to the builder.
     */
    fun createNotification(context: Context): Notification? {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val channelId = "channel_auto_wallpaper"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "自定更换壁纸通知"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance).apply {
                description = "自定更换壁纸必要通知，如果关闭可能影响正常工作"
                enableLights(true)
                lightColor = 0xFFFF0000.toInt()
                vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                enableVibration(true)
            }
            notificationManager?.createNotificationChannel(channel)
        }

        return NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.mipmap.icon_launcher)
            setContentTitle("壁纸服务")
            setContentText("自动更换壁纸开启中")
            val intent = Intent(context, SysNotifyReceiver::class.java).apply {
                action = "CLICK_NOTIFICATION"
            }
            val flag = PendingIntent.FLAG_UPDATE_CURRENT
            // Request code -1 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
            // updates its extras.
            val pendingIntent = PendingIntent.getActivity(context, -1, intent, flag)
            setContentIntent(pendingIntent)
        }.build()
    }

    /**
     * Does nothing unless the switch is on and the list is non-empty. isAutoOpen never returns
     * null here, because it reloads from preferences whenever the cache is null.
     */
    fun scheduleAutoChange(context: Context) {
        if (isAutoOpen()!! && hasWallpapers()) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, AutoChangeWallpaperReceiver::class.java).apply {
                action = "changeWallpaper"
            }
            // Request code 0 and the "changeWallpaper" action must match cancelAutoChange, or
            // cancel would not find this alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A trigger time of 0 under RTC_WAKEUP is already past, so the alarm fires as soon
                // as it is set.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    0, // 使用 0，不需要延迟
                    pendingIntent
                )
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, 0, pendingIntent)
            }
        }
    }

    /**
     * Builds an intent with the same component, action and request code as scheduleAutoChange, so
     * the pending intent matches the one the alarm holds.
     */
    fun cancelAutoChange(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AutoChangeWallpaperReceiver::class.java).apply {
            action = "changeWallpaper"
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManager.cancel(pendingIntent)

        // 停止服务
        val serviceIntent = Intent(context, AutoChangeWallpaperService::class.java)
        context.stopService(serviceIntent)
    }

    /**
     * A null argument stores 60000 in preferences but leaves the cache null, so the next
     * getCycleTime reads back 60000. runBlocking blocks the caller until the edit is queued.
     */
    fun setCycleTime(cycleTime: Int?) {
        if (cachedCycleTime == null || cachedCycleTime != cycleTime) {
            cachedCycleTime = cycleTime
            runBlocking(Dispatchers.IO) {
                val sp = Kue.kue.getSp()
                sp.edit {
                    putInt("aw_cycle", cycleTime ?: 60000)
                }
            }
        }
    }

    fun getCycleTime(): Int? {
        return if (cachedCycleTime != null) {
            cachedCycleTime!!
        } else {
            val sp = Kue.kue.getSp()
            // 60000 is the fallback when the key was never written.
            cachedCycleTime = sp.getInt("aw_cycle", 60000)
            cachedCycleTime!!
        }
    }

    /**
     * Random mode draws a uniform index and retries on an entry without a path. Sequential mode
     * reads aw_index, wraps it to 0 once it reaches the list size, takes that entry and stores
     * index + 1. Example: size 3, stored 3 gives index 0 and stores 1. Entries without a path
     * recurse, so sequential mode moves on again, and the earlier check guarantees some entry
     * qualifies.
     */
    fun pickNextWallpaper(): WallpaperData? {
        // Null too when no entry has a path, as the picks below skip every such entry.
        if (!hasWallpapers() || getWallpaperList()!!.all { it.path.isNullOrEmpty() }) {
            return null
        } else {
            val isRandomOrder = isRandomOrder()!!
            return if (isRandomOrder) {
                val wallpaperList = getWallpaperList()
                if (wallpaperList != null) {
                    val wd = wallpaperList[kotlin.random.Random.nextInt(wallpaperList.size)]
                    if (wd.path.isNullOrEmpty()) {
                        pickNextWallpaper()
                    } else {
                        wd
                    }
                } else {
                    null
                }
            } else {
                val sp = Kue.kue.getSp()
                var index = sp.getInt("aw_index", 0)
                val wallpaperList = getWallpaperList()
                if (wallpaperList != null) {
                    // 超出列表范围时从头开始
                    if (index >= wallpaperList.size) index = 0
                    val wd = wallpaperList[index]
                    sp.edit {
                        putInt("aw_index", index + 1)
                    }
                    if (wd.path.isNullOrEmpty()) {
                        pickNextWallpaper()
                    } else {
                        wd
                    }
                } else {
                    null
                }
            }
        }
    }

    /**
     * Removes delData from the cached list in place, then passes mutableList to saveWallpaperList.
     * Because saving appends argument entries missing from the cache, delData comes back if
     * mutableList still holds it. A null or empty mutableList clears everything.
     */
    fun removeWallpaper(mutableList: MutableList<WallpaperData>?, delData: WallpaperData? = null) {
        delData?.let { data ->
            if (getWallpaperList()?.contains(data) == true) {
                Log.d(TAG, "移除壁纸：$data")
                getWallpaperList()?.remove(data)
            }
        }
        saveWallpaperList(mutableList)
    }

    /**
     * True only when the list loads and has at least one entry, whether or not any entry has a
     * path.
     */
    fun hasWallpapers(): Boolean {
        return !(getWallpaperList().isNullOrEmpty())
    }

    // ==== 配置项封装 ====

    @Throws(InterruptedException::class)
    fun setAutoOpen(isOpen: Boolean?) {
        // Same pattern as setCycleTime: null is stored as false while the cache stays null. The
        // @Throws marks the interruption that runBlocking can raise.
        if (cachedAutoOpen == null || cachedAutoOpen != isOpen) {
            cachedAutoOpen = isOpen
            runBlocking(Dispatchers.IO) {
                val sp = Kue.kue.getSp()
                sp.edit {
                    putBoolean("aw_switch", isOpen ?: false)
                }
            }
        }
    }

    /**
     * A key that was never written reads as false, so auto change starts off.
     */
    fun isAutoOpen(): Boolean? {
        return if (cachedAutoOpen != null) {
            cachedAutoOpen
        } else {
            val sp = Kue.kue.getSp()
            cachedAutoOpen = sp.getBoolean("aw_switch", false)
            cachedAutoOpen
        }
    }

    fun setRandomOrder(isRandom: Boolean?) {
        if (cachedRandomOrder == null || cachedRandomOrder != isRandom) {
            cachedRandomOrder = isRandom
            runBlocking(Dispatchers.IO) {
                val sp = Kue.kue.getSp()
                sp.edit {
                    putBoolean("aw_sort", isRandom ?: false)
                }
            }
        }
    }

    /**
     * False, the default, means sequential order through aw_index.
     */
    fun isRandomOrder(): Boolean? {
        return if (cachedRandomOrder != null) {
            cachedRandomOrder
        } else {
            val sp = Kue.kue.getSp()
            cachedRandomOrder = sp.getBoolean("aw_sort", false)
            cachedRandomOrder
        }
    }
}
