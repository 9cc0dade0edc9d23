/*
 * Backs a video edit screen with two calls, one loading categories and one saving a video, each
 * with its own StateMutableLiveData for loading, success and error. Each call subscribes to its
 * use case, delivers results on uiScheduler, sets loading true on subscribe and false in
 * doFinally, and adds the subscription to disposables.
 */
package com.fennelin.view.video.edit

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.Category
import com.fennelin.domain.entities.Video
import com.fennelin.domain.usecases.general.GetCategories
import com.fennelin.domain.usecases.video.UpdateVideo

import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign

import timber.log.Timber

class VideoEditViewModel(
    private val uiScheduler: Scheduler,
    private val getCategories: GetCategories,
    private val updateVideo: UpdateVideo
) : BaseViewModel() {


    val getCategoriesResult = StateMutableLiveData<List<Category>, Throwable>()
    fun getCategories() {

        Timber.i("Getting categories")

        // The success and error handlers run on uiScheduler because observeOn comes before them;
        // doFinally clears loading after either outcome, so error handling need not reset it.
        disposables += getCategories
            .execute()
            .observeOn(uiScheduler)
            .doOnSubscribe { getCategoriesResult.loading.value = true }
            .doFinally { getCategoriesResult.loading.value = false }
            .subscribe({
                getCategoriesResult.success.value = it
            }, {
                logError("Fail to get categories", it)
                // Observers get the throwable itself, and loading is already handled by doFinally.
                getCategoriesResult.error.value = it
            })
    }

    val updateVideoResult = StateMutableLiveData<Boolean, Throwable>()
    fun updateVideo(video: Video) {

        Timber.i("Updating video")

        disposables += updateVideo
            .execute(video)
            .observeOn(uiScheduler)
            .doOnSubscribe { updateVideoResult.loading.value = true }
            .doFinally { updateVideoResult.loading.value = false }
            .subscribe({
                // No value from the use case is read here; success is reported as a plain true.
                updateVideoResult.success.value = true
            }, {
                logError("Fail to update video", it)
                updateVideoResult.error.value = it
            })
    }
}
