/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions3), which no registry here serves. It answers
 * from the real permission state (ContextCompat.checkSelfPermission) and asks the system through a
 * headless fragment of the activity (a child of the fragment, when built from one); once that
 * fragment's onRequestPermissionsResult arrives, each permission is answered from the state then held (under Robolectric: ShadowApplication's
 * grantPermissions / denyPermissions, then shadowOf(activity).receiveResult(the started request
 * intent, RESULT_OK, Intent()) on shadowOf(activity).nextStartedActivityForResult).
 */
package com.tbruyelle.rxpermissions3

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

class RxPermissions private constructor(private val host: Any) {
    constructor(context: Context) : this(context as Any)
    constructor(fragment: Fragment) : this(fragment as Any)

    private val context: Context
        get() = if (host is Fragment) host.requireContext() else host as Context

    private fun activity(): FragmentActivity? {
        if (host is Fragment) return host.activity
        var c = host as Context
        while (c !is Activity && c is ContextWrapper) c = c.baseContext
        return c as? FragmentActivity
    }

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun isRevoked(permission: String): Boolean = Build.VERSION.SDK_INT >= 23 &&
        context.packageManager.isPermissionRevokedByPolicy(permission, context.packageName)

    /** True when every permission is granted. */
    fun request(vararg permissions: String): Observable<Boolean> =
        requestEach(*permissions).toList().map { list -> list.all { it.granted } }.toObservable()

    /** One [Permission] per name, in order; the system is asked only for those not yet granted. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val missing = permissions.filter { !isGranted(it) && !isRevoked(it) }
        val asked: Completable = if (missing.isEmpty()) Completable.complete() else {
            val activity = activity() ?: return@defer Observable.error<Permission>(
                IllegalStateException("RxPermissions needs a FragmentActivity to ask for $missing"))
            fragment(if (host is Fragment) host.childFragmentManager else activity.supportFragmentManager)
                .ask(missing.toTypedArray())
        }
        asked.andThen(Observable.defer { Observable.fromIterable(permissions.map(::answer)) })
    }

    private fun answer(name: String): Permission {
        val granted = isGranted(name)
        val rationale = !granted && Build.VERSION.SDK_INT >= 23 &&
            activity()?.shouldShowRequestPermissionRationale(name) == true
        return Permission(name, granted, rationale)
    }

    private fun fragment(fm: FragmentManager): RxPermissionsFragment {
        return fm.findFragmentByTag(TAG) as? RxPermissionsFragment
            ?: RxPermissionsFragment().also { fm.beginTransaction().add(it, TAG).commitNow() }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
