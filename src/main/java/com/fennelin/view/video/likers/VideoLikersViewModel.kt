/*
 * Fetches the videos linked to a video's last likers and publishes loading, result and error
 * through getVideosResult. The use-case stream is observed on uiScheduler, and its subscription
 * joins the disposables inherited from BaseViewModel.
 */
package com.fennelin.view.video.likers

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.Video
import com.fennelin.domain.usecases.video.GetVideosLastLikers

import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign

import timber.log.Timber

class VideoLikersViewModel(
    private val uiScheduler: Scheduler,
    private val getVideosLastLikers: GetVideosLastLikers
) : BaseViewModel() {

    val getVideosResult = StateMutableLiveData<List<Video>, Throwable>()

    fun getVideos(videoId: Long) {
        Timber.i("Getting videos from last likers")
        // Loading is set to true when the subscription starts. The error branch resets it to false
        // before publishing the error, while the success branch only sets the list.
        disposables += getVideosLastLikers.execute(videoId)
            .observeOn(uiScheduler)
            .doOnSubscribe { getVideosResult.loading.value = true }
            .subscribe(
                { videos -> getVideosResult.success.value = videos },
                {
                    logError("Fail to get videos from last likers", it)
                    getVideosResult.loading.value = false
                    getVideosResult.error.value = it
                }
            )

    }

}
