package com.fennelin.view.video.discover

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.Video
import com.fennelin.domain.usecases.video.GetVideosToDiscover
import com.fennelin.domain.usecases.video.SkipVideo
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class VideoDiscoverViewModel(
        private val uiScheduler: Scheduler,
        private val getVideosToDiscover: GetVideosToDiscover,
        private val skipVideo: SkipVideo
) : BaseViewModel() {

    val getVideosResult = StateMutableLiveData<List<Video>, Throwable>()
    val skipVideoResult = StateMutableLiveData<Boolean, Throwable>()

    var skipsInRow: Int = 0
    var likesInRow: Int = 0

    fun getVideos() {
        Timber.i("Getting videos to discover")
        disposables += getVideosToDiscover.execute().observeOn(uiScheduler)
                .doOnSubscribe { getVideosResult.loading.value = true }
                .doFinally { getVideosResult.loading.value = false }
                .subscribe({ videos ->
                    getVideosResult.success.value = ArrayList(videos)
                }, { e -> logError("Fail to get videos to discover", e); getVideosResult.error.value = e })
    }

    fun skipVideo() {
        Timber.i("Skipping video")
        val videos = getVideosResult.success.value
        if (videos != null) {
            disposables += skipVideo.execute(videos[0].id).observeOn(uiScheduler)
                    .doOnSubscribe { skipVideoResult.loading.value = true }
                    .doFinally { skipVideoResult.loading.value = false }
                    .subscribe({ skipsInRow++; skipVideoResult.success.value = true },
                            { e -> logError("Fail to skip video", e); skipVideoResult.error.value = e })
        }
    }

    fun popVideoFromList() {
        val videos = getVideosResult.success.value as MutableList<Video>?
        if (videos != null) {
            videos.removeAt(0)
            if (videos.isEmpty()) {
                getVideos()
            } else {
                getVideosResult.success.postValue(videos)
            }
        }

    }

    fun resetCounters() {
        skipsInRow = 0
        likesInRow = 0
    }
}
