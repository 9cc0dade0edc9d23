/*
 * Fetches the FAQ list through the GetFaq use case and publishes the outcome into getFaqResult's
 * loading, success and error values, observed on uiScheduler.
 */
package com.fennelin.view.faq

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.Faq
import com.fennelin.domain.usecases.general.GetFaq
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class FaqViewModel(private val uiScheduler: Scheduler,
                   private val getFaq: GetFaq) : BaseViewModel() {

    val getFaqResult = StateMutableLiveData<List<Faq>, Throwable>()

    fun getFaq() {
        Timber.i("Getting faq")
        // The subscription is added to disposables, so it is tracked together with the view model.
        disposables += getFaq.execute()
            .observeOn(uiScheduler)
            .doOnSubscribe { getFaqResult.loading.value = true }
            .doFinally { getFaqResult.loading.value = false }
            .subscribe({ getFaqResult.success.value = it }, {
                logError("Fail to get faq", it)
                getFaqResult.error.value = it
            })
    }
}
