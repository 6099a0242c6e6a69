package com.elvavia.pdfreader.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Base with empty lifecycle callbacks so subclasses override only the events they need.
 */
abstract class ReaderActivityCycleLifeListener: Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    override fun onActivityPaused(p0: Activity) {

    }

    override fun onActivityStopped(p0: Activity) {

    }

    override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {

    }

    override fun onActivityDestroyed(p0: Activity) {

    }

    override fun onActivityResumed(p0: Activity) {

    }

    override fun onActivityStarted(p0: Activity) {

    }
}
