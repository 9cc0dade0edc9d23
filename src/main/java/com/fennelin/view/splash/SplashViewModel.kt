/*
 * Fetches app info through the GetAppInfo use case on each getAppInfo call. It reports the
 * loading, success and error outcomes through the matching channels of getAppInfoResult, which the
 * splash screen observes. Each subscription is added to disposables.
 */
package com.fennelin.view.splash

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.AppInfo
import com.fennelin.domain.usecases.general.GetAppInfo
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class SplashViewModel(
    private val uiScheduler: Scheduler,
    private val getAppInfo: GetAppInfo
) : BaseViewModel() {
    val getAppInfoResult: StateMutableLiveData<AppInfo, Throwable> = StateMutableLiveData()

    fun getAppInfo() {
        Timber.i("Getting app info")
        disposables += getAppInfo.execute()
            .observeOn(uiScheduler)
            .doOnSubscribe {
                // The loading flag is set when the subscription starts, before any result arrives.
                getAppInfoResult.loading.value = true
            }
            .subscribe(
                {
                    getAppInfoResult.success.value = it
                },
                {
                    logError("Fail to get app info", it)
                    getAppInfoResult.error.value = it
                }
            )
    }
}
