/*
 * Resolves a URL string into a YoutubeVideo through the repository, emitting it as a Single whose
 * subscription runs on the injected scheduler.
 */
package com.fennelin.domain.usecases.video

import com.fennelin.domain.entities.YoutubeVideo
import com.fennelin.domain.repositories.VideoRepository

import io.reactivex.Scheduler
import io.reactivex.Single

class GetYoutubeVideo(private val scheduler: Scheduler,
                      private val repository: VideoRepository) {

    fun execute(url: String): Single<YoutubeVideo> =
            repository.getYoutubeVideo(url).subscribeOn(scheduler)
}
