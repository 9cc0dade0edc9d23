/*
 * Splits one operation's state into three read-only streams for loading, result and error.
 */
package com.fennelin.common.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * Wrapper around LiveData for generic states
 */
interface StateLiveData<R, E> {
    fun getLoadingLiveData(): LiveData<Boolean>

    fun getSuccessLiveData(): LiveData<R>

    fun getErrorLiveData(): LiveData<E>

    /**
     * Every callback defaults to a no-op, so callers pass only those they need.
     */
    fun observe(
        owner: LifecycleOwner,
        loading: (Boolean) -> Unit = {},
        success: (R) -> Unit = {},
        error: (E) -> Unit = {}
    )
}
