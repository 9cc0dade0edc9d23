/*
 * Subclasses add their Rx subscriptions to the shared disposables, which onCleared empties as the
 * ViewModel is torn down; logError reports one failure to both Timber and Crashlytics.
 */
package com.fennelin.common.viewmodel

import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Base ViewModel holding disposables that are cleared with it, plus error logging
 */
open class BaseViewModel : ViewModel() {
    val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        // clear() disposes the current subscriptions but leaves the container usable for later
        // additions.
        disposables.clear()

        super.onCleared()
    }

    fun logError(message: String, throwable: Throwable) {
        Timber.e(throwable, "$message: ${throwable.message}")

        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
