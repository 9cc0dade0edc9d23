/*
 * Sets up app-wide services once per process: the mobile ads SDK, the Koin dependency graph, and a
 * Timber tree that forwards selected log entries to Crashlytics. Koin is started here, before any
 * activity exists. BaseActivity depends on that, because it first reads its injected local source
 * in attachBaseContext.
 */
package com.fennelin

import android.util.Log
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fennelin.data.di.dataModules
import com.fennelin.di.presentationModules
import com.fennelin.domain.di.domainModules
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import timber.log.Timber

class MyApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this) { initializationStatus ->
            Timber.d("Ads initialized: $initializationStatus")
        }
        startKoin {
            androidLogger()
            androidContext(this@MyApplication)
            // The presentation, domain and data module lists are joined into one list and loaded
            // into a single Koin graph.
            modules(
                presentationModules + domainModules + dataModules
            )
        }
        setupTimber()
    }

    private fun setupTimber() {
        Timber.plant(CrashReportingTree())
    }

    // Forwards error and debug log entries to Crashlytics
    private inner class CrashReportingTree : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            when (priority) {
                // Only ERROR and DEBUG entries pass; every other priority, and the tag, is
                // ignored. When a throwable is present, it is also recorded as a non-fatal
                // exception after the message is logged.
                Log.ERROR, Log.DEBUG -> {
                    FirebaseCrashlytics.getInstance().log(message)
                    t?.let { FirebaseCrashlytics.getInstance().recordException(it) }
                }
            }
        }
    }
}
