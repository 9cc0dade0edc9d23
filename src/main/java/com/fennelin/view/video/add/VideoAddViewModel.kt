package com.fennelin.view.video.add

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.Category
import com.fennelin.domain.entities.Video
import com.fennelin.domain.entities.YoutubeVideo
import com.fennelin.domain.usecases.general.GetCategories
import com.fennelin.domain.usecases.video.CreateVideo
import com.fennelin.domain.usecases.video.GetYoutubeVideo
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class VideoAddViewModel(
        private val uiScheduler: Scheduler,
        private val getYoutubeVideo: GetYoutubeVideo,
        private val getCategories: GetCategories,
        private val createVideo: CreateVideo
) : BaseViewModel() {

    val getYoutubeVideoResult = StateMutableLiveData<YoutubeVideo, Throwable>()
    val getCategoriesResult = StateMutableLiveData<List<Category>, Throwable>()
    val createVideoResult = StateMutableLiveData<Boolean, Throwable>()

    fun getYoutubeVideo(url: String) {
        Timber.i("Getting Youtube video")
        disposables += getYoutubeVideo.execute(url)
                .observeOn(uiScheduler)
                .doOnSubscribe { getYoutubeVideoResult.loading.value = true }
                .doFinally { getYoutubeVideoResult.loading.value = false }
                .subscribe({ youtubeVideo -> getCategories(); getYoutubeVideoResult.success.value = youtubeVideo },
                        { e -> logError("Fail to get Youtube video", e); getYoutubeVideoResult.error.value = e })
    }

    private fun getCategories() {
        Timber.i("Getting categories")
        disposables += getCategories.execute().observeOn(uiScheduler)
                .doOnSubscribe { getCategoriesResult.loading.value = true }
                .subscribe({ categories ->
                    getCategoriesResult.success.value = categories
                    getCategoriesResult.loading.value = false
                }, { e ->
                    logError("Fail to get categories", e)
                    getCategoriesResult.loading.value = false
                    getCategoriesResult.error.value = e
                })
    }

    fun createVideo(categoryPosition: Int) {
        Timber.i("Creating video")
        val youtubeVideo = getYoutubeVideoResult.success.value!!
        val category = getCategoriesResult.success.value!![categoryPosition-1]
        val video = Video(category, youtubeVideo.title, youtubeVideo.imageUrl, youtubeVideo.id)

        disposables += createVideo.execute(video).observeOn(uiScheduler)
                .doOnSubscribe { createVideoResult.loading.value = true }
                .doFinally { createVideoResult.loading.value = false }
                .subscribe({ createVideoResult.success.value = true },
                        { e -> logError("Fail to create video", e); createVideoResult.error.value = e })
    }
}
