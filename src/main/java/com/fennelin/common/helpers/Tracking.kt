/*
 * Sends screen views and named events to Firebase Analytics through one instance obtained from the
 * context passed in.
 */
package com.fennelin.common.helpers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class Tracking(context: Context) {
    private var firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun trackScreen(activity: Activity, screen: String) = firebaseAnalytics.setCurrentScreen(activity, screen, null)

    fun trackEvent(event: String, params: Map<String, String>) {
        val bundle = Bundle()
        // Each map entry becomes a string extra in the bundle; an empty map still logs the event,
        // with an empty bundle.
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        firebaseAnalytics.logEvent(event, bundle)
    }
}
