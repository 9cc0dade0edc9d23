/*
 * The owning code sets the three MutableLiveData fields directly, the getters hand the same
 * objects out as read-only LiveData, and observe binds each stream to its own callback.
 */
package com.fennelin.common.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Wrapper around MutableLiveData for generic states
 */
class StateMutableLiveData<R, E> : StateLiveData<R, E> {
    /**
     * These fields are public, so anything holding this class can post values; code typed as
     * StateLiveData sees only the getters.
     */
    val success = MutableLiveData<R>()

    val loading = MutableLiveData<Boolean>()

    val error = MutableLiveData<E>()

    override fun getLoadingLiveData(): LiveData<Boolean> = loading

    override fun getSuccessLiveData(): LiveData<R> = success

    override fun getErrorLiveData(): LiveData<E> = error

    override fun observe(
        owner: LifecycleOwner,
        loading: (Boolean) -> Unit,
        success: (R) -> Unit,
        error: (E) -> Unit
    ) {
        // A new observer gets the last value set on each stream, so it can receive an older error
        // along with a later success.
        getLoadingLiveData().observe(owner, Observer { loading(it) })
        getSuccessLiveData().observe(owner, Observer { success(it) })
        getErrorLiveData().observe(owner, Observer { error(it) })
    }
}
