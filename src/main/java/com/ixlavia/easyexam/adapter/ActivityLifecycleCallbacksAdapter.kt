/*
 * Turns an Android activity lifecycle listener into a set of optional lambdas, so a caller passes
 * only the events it needs when registering with an Application. Each override forwards its
 * arguments unchanged to the matching lambda, and does nothing when that lambda is null.
 */
package com.ixlavia.easyexam.adapter

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityLifecycleCallbacksAdapter(
    private val onActivityCreated: ((Activity, Bundle?) -> Unit)? = null,
    private val onActivityStarted: ((Activity) -> Unit)? = null,
    private val onActivityResumed: ((Activity) -> Unit)? = null,
    private val onActivitySaveInstanceState: ((Activity, Bundle) -> Unit)? = null,
    private val onActivityPaused: ((Activity) -> Unit)? = null,
    private val onActivityStopped: ((Activity) -> Unit)? = null,
    private val onActivityDestroyed: ((Activity) -> Unit)? = null
) : Application.ActivityLifecycleCallbacks {

    /**
     * The bare name here is the constructor property, not this method, because it is read as a
     * value before invoke; the same holds in every override below.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        onActivityCreated?.invoke(activity, savedInstanceState)
    }

    override fun onActivityStarted(activity: Activity) {
        onActivityStarted?.invoke(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        onActivityResumed?.invoke(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        onActivitySaveInstanceState?.invoke(activity, outState)
    }

    override fun onActivityPaused(activity: Activity) {
        onActivityPaused?.invoke(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        onActivityStopped?.invoke(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        onActivityDestroyed?.invoke(activity)
    }

}
