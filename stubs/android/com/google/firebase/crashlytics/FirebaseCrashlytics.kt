// Stand-in for Firebase Crashlytics: logs, exceptions and the user id are written to logcat under
// its name.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun log(message: String) {
        Log.d(TAG, message)
    }

    /**
     * Nothing is reported here, whereas Crashlytics would queue a non-fatal report.
     */
    fun recordException(throwable: Throwable) {
        Log.e(TAG, "non-fatal", throwable)
    }

    fun setUserId(identifier: String) {
        Log.i(TAG, "user $identifier")
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"

        @JvmStatic
        fun getInstance() = FirebaseCrashlytics()
    }
}
