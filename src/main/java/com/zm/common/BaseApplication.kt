/*
 * At start it fills the framework's global holders, then points them at the activity most recently
 * created or resumed. Readers of BaseActivity and KueRouter see whichever activity last came
 * forward; the fields are cleared when that activity is destroyed.
 */
package com.zm.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zm.common.router.KueRouter

/**
 * Sets up the framework at start ([Kue.kue], [app], [applicationId]) and keeps the top activity
 * in [BaseActivity.context]/[BaseActivity.activity] and [KueRouter.context].
 */
open class BaseApplication : Application() {
    companion object {
        lateinit var app: Application
        lateinit var applicationId: String
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        applicationId = packageName
        // Kue.kue is lateinit, so anything reading it before this line throws.
        Kue.kue = Kue(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            private fun top(activity: Activity?) {
                BaseActivity.context = activity
                BaseActivity.activity = activity
                // A non-FragmentActivity leaves the router without a host, so routed fragments are
                // not shown while it is on top.
                KueRouter.context = activity as? FragmentActivity
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = top(activity)
            override fun onActivityResumed(activity: Activity) = top(activity)
            override fun onActivityDestroyed(activity: Activity) {
                // Only the held activity clears the fields; destroying one below it leaves the
                // newer one in place.
                if (BaseActivity.activity === activity) top(null)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
