/*
 * Confirms a like for one video and publishes the progress through a single StateMutableLiveData
 * that has loading, success and error parts. Each call subscribes to the ConfirmLike use case and
 * keeps the subscription in the base model's disposables.
 */
package com.fennelin.view.video.like

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.usecases.video.ConfirmLike
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class VideoLikeViewModel (
    private val uiScheduler: Scheduler,
    private val confirmLike: ConfirmLike
) : BaseViewModel() {

    /**
     * Loading becomes true on subscribe and false in doFinally, which runs after success or error
     * has been set.
     */
    val confirmLikeResult = StateMutableLiveData<Boolean, Throwable>()

    /**
     * Results are observed on uiScheduler so the LiveData values are set on that thread.
     */
    fun confirmSubscription(videoId: Long) {
        Timber.i("Confirming like")

        // Add to disposable
        disposables += confirmLike.execute(videoId)
            .observeOn(uiScheduler)
            .doOnSubscribe {
                // Show model as loading
                confirmLikeResult.loading.value = true
            }
            .doFinally {
                // Hide model as loading
                confirmLikeResult.loading.value = false
            }
            .subscribe({
                Timber.i("Like confirmed to video $videoId")

                // Show model as success
                confirmLikeResult.success.value = true
            }, {
                Timber.e(it, "Fail to confirm the like: ${it.message}")

                // Show model as error
                confirmLikeResult.error.value = it
            }
        )
    }

}
