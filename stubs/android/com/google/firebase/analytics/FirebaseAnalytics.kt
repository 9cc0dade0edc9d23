// Stand-in for Firebase Analytics: screens and events are written to logcat under its name.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.i(TAG, "screen $screenName (${screenClassOverride ?: activity.javaClass.simpleName})")
    }

    fun logEvent(name: String, params: Bundle?) {
        // Only string parameters show their values here; any other type logs as null, although
        // Analytics also accepts numbers.
        Log.i(TAG, "event $name ${params?.keySet()?.associateWith { params.getString(it) }}")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"

        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
