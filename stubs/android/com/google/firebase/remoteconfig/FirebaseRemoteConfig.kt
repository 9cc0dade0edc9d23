// Stand-in for Firebase Remote Config: no config server is here, so it keeps the defaults it is
// given, and a fetch completes at once with nothing new activated.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var interval = 0L

        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { interval = seconds }

        fun build() = FirebaseRemoteConfigSettings(interval)
    }
}

class FirebaseRemoteConfig private constructor() {
    private var defaultsResource = 0
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    /**
     * Stores only the resource id and never reads it; Remote Config parses the XML defaults that
     * the id names.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        defaultsResource = resourceId
        return Task.forResult(null)
    }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Task.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> = Task.forResult(false)

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
