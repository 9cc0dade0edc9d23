/*
 * Loads the category list, then the user's interest ids, and saves a chosen set of ids. Each step
 * is exposed as a LiveData with loading, success and error values. getCategories is the only
 * public way to start loading, and getInterests is chained from its success. Each chain moves to
 * uiScheduler before setting LiveData values and adds its subscription to disposables.
 */
package com.fennelin.view.video.interest

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.Category
import com.fennelin.domain.usecases.general.GetCategories
import com.fennelin.domain.usecases.user.GetInterests
import com.fennelin.domain.usecases.user.SaveInterests

import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign

import timber.log.Timber

class VideoInterestViewModel(
    private val uiScheduler: Scheduler,
    private val getCategories: GetCategories,
    private val getInterests: GetInterests,
    private val saveInterests: SaveInterests
) : BaseViewModel() {

    val getCategoriesResult = StateMutableLiveData<List<Category>, Throwable>()
    val getInterestsResult = StateMutableLiveData<Set<Int>, Throwable>()
    val saveInterestsResult = StateMutableLiveData<Boolean, Throwable>()

    fun getCategories() {
        Timber.i("Getting categories")
        // Loading is set true on subscribe but is cleared only on error. On success, the interests
        // request follows, and its doFinally turns the shared spinner off.
        disposables += getCategories.execute()
            .observeOn(uiScheduler)
            .doOnSubscribe { getCategoriesResult.loading.value = true }
            .subscribe({
                getCategoriesResult.success.value = it
                getInterests()
            }, {
                logError("Fail to get categories", it)
                getCategoriesResult.loading.value = false
                getCategoriesResult.error.value = it
            })
    }

    private fun getInterests() {
        Timber.i("Getting interests")
        disposables += getInterests.execute()
            .observeOn(uiScheduler)
            .doOnSubscribe { getInterestsResult.loading.value = true }
            .doFinally { getInterestsResult.loading.value = false }
            .subscribe({
                getInterestsResult.success.value = it.toMutableSet() // Copy set
            }, {
                logError("Fail to get interests", it)
                getInterestsResult.error.value = it
            })
    }

    fun saveInterests(interestsIds: Set<Int>) {
        Timber.i("Saving interests")
        // The set is passed as given. Success always posts true, so observers only learn that the
        // save finished.
        disposables += saveInterests.execute(interestsIds)
            .observeOn(uiScheduler)
            .doOnSubscribe { saveInterestsResult.loading.value = true }
            .doFinally { saveInterestsResult.loading.value = false }
            .subscribe({
                saveInterestsResult.success.value = true
            }, {
                logError("Fail to save interests", it)
                saveInterestsResult.error.value = it
            })
    }
}
