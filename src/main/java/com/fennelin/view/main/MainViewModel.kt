/*
 * Records the user's last access through the UpdateLastAccess use case and publishes the outcome
 * on updateAccessResult: true on success, or the Throwable on failure. Both results are delivered
 * on the injected uiScheduler before the LiveData values are set.
 */
package com.fennelin.view.main

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.usecases.user.UpdateLastAccess
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class MainViewModel(
    private val uiScheduler: Scheduler,
    private val updateLastAccess: UpdateLastAccess
) : BaseViewModel() {

    val updateAccessResult = StateMutableLiveData<Boolean, Throwable>()

    //region PUBLIC METHODS
    fun updateAccess() {
        Timber.i("Updating last access")
        // Each call starts a new subscription and adds it to disposables.
        disposables += updateLastAccess.execute()
            .observeOn(uiScheduler)
            .subscribe({
                Timber.i("Last access updated")
                updateAccessResult.success.value = true
            }, {
                logError("Fail to update last access", it)
                updateAccessResult.error.value = it
            })
    }
    //endregion
}
