/*
 * Fetches the most-liked videos through the GetVideosMostLiked use case and publishes loading,
 * success and error to a single StateMutableLiveData that the fragment observes. The subscription
 * is added to disposables from BaseViewModel.
 */
package com.fennelin.view.dashboard

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.Video
import com.fennelin.domain.usecases.video.GetVideosMostLiked
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class DashboardViewModel(
    private val uiScheduler: Scheduler,
    private val getVideosMostLiked: GetVideosMostLiked
) : BaseViewModel() {

    /**
     * Holds separate loading, success and error values for one request.
     */
    val getVideosMostLikedResult = StateMutableLiveData<List<Video>, Throwable>()

    fun getMostLikedVideos() {
        Timber.i("Getting videos most liked")

        // Results are observed on uiScheduler, so the LiveData values are set there. Loading is
        // set to true on subscribe and to false in doFinally, after either success or error.
        disposables += getVideosMostLiked
            .execute(0, -120)
            .observeOn(uiScheduler)
            .doOnSubscribe { getVideosMostLikedResult.loading.value = true }
            .doFinally { getVideosMostLikedResult.loading.value = false }
            .subscribe(
                { videos ->
                    Timber.i("Got ${videos.size} most liked videos")

                    // The fragment later reads this value back in loadVideos.
                    getVideosMostLikedResult.success.value = videos
                },
                { error ->
                    logError("Fail to get videos most liked", error)

                    getVideosMostLikedResult.error.value = error
                }
            )
    }

}
