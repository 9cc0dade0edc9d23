/*
 * Loads the user's videos and marks a video as deleted through the GetVideosByUser and UpdateVideo
 * use cases. Each outcome is exposed as a StateMutableLiveData with loading, success and error
 * values. Both calls observe on uiScheduler before writing LiveData, set loading true on subscribe
 * and false in doFinally, and add their subscription to disposables.
 */
package com.fennelin.view.video.list

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.Video
import com.fennelin.domain.usecases.video.GetVideosByUser
import com.fennelin.domain.usecases.video.UpdateVideo
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class VideoListViewModel(
  private val uiScheduler: Scheduler,
  private val getVideosByUser: GetVideosByUser,
  private val updateVideo: UpdateVideo
) : BaseViewModel() {

  val getVideosResult = StateMutableLiveData<List<Video>, Throwable>()
  val deleteVideoResult = StateMutableLiveData<Boolean, Throwable>()

  fun getVideos() {
    Timber.i("Getting videos from user")
    // doFinally runs after either the success or the error handler, so loading false comes after
    // the result value.
    disposables += getVideosByUser.execute()
      .observeOn(uiScheduler)
      .doOnSubscribe { getVideosResult.loading.value = true }
      .doFinally { getVideosResult.loading.value = false }
      .subscribe(
        { getVideosResult.success.value = it },
        {
          logError("Fail to get user videos", it)
          getVideosResult.error.value = it
        }
      )
  }

  fun deleteVideo(video: Video) {
    Timber.i("Deleting video")
    // Deletion is done by updating the video with status 2
    val statusId = video.statusId
    video.statusId = 2
    // The caller's Video already has statusId 2 before the request runs; a failure restores it.
    disposables += updateVideo.execute(video)
      .observeOn(uiScheduler)
      .doOnSubscribe { deleteVideoResult.loading.value = true }
      .doFinally { deleteVideoResult.loading.value = false }
      .subscribe(
        { deleteVideoResult.success.value = true },
        {
          logError("Fail to delete video", it)
          video.statusId = statusId
          deleteVideoResult.error.value = it
        }
      )
  }
}
