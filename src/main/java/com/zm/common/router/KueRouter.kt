package com.zm.common.router

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseApplication
import com.zm.common.utils.LogUtils
import java.io.Serializable

/**
 * Moves between screens by path. A fragment route is shown in the content of the top activity
 * ([context]) and stacked (push) or put in place of the top screen (replace); an activity route
 * is started with the arguments as extras. A service path gives one instance per path.
 * The same table serves ARouter's build(path).navigation().
 */
object KueRouter {
    /** The top activity. */
    @JvmField
    var context: FragmentActivity? = null

    @JvmStatic
    fun getContext(): FragmentActivity? = context

    /** Time of the last routed click, shared with callers that space their own clicks. */
    var mLastClickTime = 0L

    private val routes = HashMap<String, String>()
    private val services = HashMap<String, Any>()
    private const val CONTAINER = android.R.id.content

    /** Takes the route table (path -> class name) and registers it with ARouter too. */
    fun setup(app: Application, table: Map<String, String>) {
        routes.putAll(table)
        ARouter.init(app)
        // ARouter keeps the context of its first init; a later Application in the same process
        // (a test host) is handed to it here.
        val inner = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
        inner.getDeclaredField("mContext").apply { isAccessible = true }.set(null, app)
        // ARouter finds route classes by scanning dex files; its own services and this table are
        // added as groups instead, then its interceptor service is looked up again.
        val own = Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$arouter")
        ARouter.getInstance().addRouteGroup(own.getDeclaredConstructor().newInstance() as IRouteGroup)
        table.entries.groupBy { it.key.split('/')[1] }.forEach { (group, entries) ->
            ARouter.getInstance().addRouteGroup(IRouteGroup { atlas ->
                entries.forEach { (path, name) ->
                    val cls = find(name) ?: return@forEach
                    val type = when {
                        Activity::class.java.isAssignableFrom(cls) -> RouteType.ACTIVITY
                        Fragment::class.java.isAssignableFrom(cls) -> RouteType.FRAGMENT
                        IProvider::class.java.isAssignableFrom(cls) -> RouteType.PROVIDER
                        else -> return@forEach
                    }
                    atlas[path] = RouteMeta.build(type, cls, path, group, -1, Int.MIN_VALUE)
                }
            })
        }
        inner.getDeclaredMethod("afterInit").apply { isAccessible = true }.invoke(null)
    }

    private fun find(name: String?): Class<*>? = try {
        name?.let { Class.forName(it, false, KueRouter::class.java.classLoader) }
    } catch (e: ClassNotFoundException) {
        null
    }

    /** Creates the service of [path] now. */
    fun init(path: String) {
        service(path)
    }

    /** The one instance of the service registered for [path], or null for an unknown path. */
    @Synchronized
    fun service(path: String): Any? = services[path] ?: find(routes[path])?.let { cls ->
        val one = try {
            cls.getDeclaredField("INSTANCE").get(null)
        } catch (e: NoSuchFieldException) {
            cls.getDeclaredConstructor().newInstance()
        }
        (one as? IProvider)?.init(BaseApplication.app)
        services[path] = one
        one
    }

    fun push(path: String, params: Map<String, Any?> = emptyMap(), animations: Animations = Animations.DEFAULT, anim: Boolean = true) =
        go(path, params, animations, anim, false)

    fun replace(path: String, params: Map<String, Any?> = emptyMap(), animations: Animations = Animations.DEFAULT, anim: Boolean = true) =
        go(path, params, animations, anim, true)

    /** Closes the top screen: pops the top fragment, or finishes the activity when none is stacked. */
    fun back() {
        val host = context ?: return
        val fm = host.supportFragmentManager
        if (fm.backStackEntryCount > 0) fm.popBackStack() else host.finish()
    }

    private fun go(path: String, params: Map<String, Any?>, animations: Animations, anim: Boolean, replace: Boolean) {
        mLastClickTime = System.currentTimeMillis()
        val cls = find(routes[path])
        val args = bundle(params)
        val host = context
        if (cls == null) {
            LogUtils.tag("KueRouter").w("no route for $path")
        } else if (Activity::class.java.isAssignableFrom(cls)) {
            val from = host ?: BaseApplication.app
            val intent = Intent(from, cls).putExtras(args)
            if (host == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            from.startActivity(intent)
            if (host != null) {
                if (anim) host.overridePendingTransition(animations.enter, animations.exit)
                if (replace) host.finish()
            }
        } else if (host != null) {
            val fragment = cls.getDeclaredConstructor().newInstance() as Fragment
            fragment.arguments = args
            val fm = host.supportFragmentManager
            val stacked = fm.backStackEntryCount > 0
            if (replace && stacked) fm.popBackStack()
            val tx = fm.beginTransaction()
            if (anim) tx.setCustomAnimations(animations.enter, animations.exit, animations.enter, animations.exit)
            val top = fm.findFragmentById(CONTAINER)
            if (replace && !stacked) {
                tx.replace(CONTAINER, fragment, path)
            } else {
                tx.add(CONTAINER, fragment, path)
                if (top != null || stacked) tx.addToBackStack(path)
            }
            tx.commitAllowingStateLoss()
        }
    }

    private fun bundle(params: Map<String, Any?>) = Bundle().apply {
        params.forEach { (k, v) ->
            when (v) {
                null -> putString(k, null)
                is Int -> putInt(k, v)
                is Long -> putLong(k, v)
                is Boolean -> putBoolean(k, v)
                is Float -> putFloat(k, v)
                is Double -> putDouble(k, v)
                is String -> putString(k, v)
                is Parcelable -> putParcelable(k, v)
                is Serializable -> putSerializable(k, v)
                else -> putString(k, v.toString())
            }
        }
    }

    /** Sets the public (@JvmField, @Autowired) fields of [target] named by keys of [args]. */
    fun inject(target: Any, args: Bundle) {
        var c: Class<*>? = target.javaClass
        while (c != null && !c.name.startsWith("android")) {
            c.declaredFields.forEach { f ->
                if (java.lang.reflect.Modifier.isPublic(f.modifiers) && args.containsKey(f.name)) {
                    try {
                        f.set(target, args.get(f.name))
                    } catch (e: IllegalArgumentException) {
                        LogUtils.tag("KueRouter").w("${f.name}: $e")
                    }
                }
            }
            c = c.superclass
        }
    }
}
