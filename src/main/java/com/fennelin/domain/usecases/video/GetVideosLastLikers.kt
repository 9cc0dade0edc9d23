/*
 * Fetches a list of videos from the repository's last-likers query for the given video id, as a
 * Single subscribed on the injected scheduler.
 */
package com.fennelin.domain.usecases.video

import com.fennelin.domain.entities.Video
import com.fennelin.domain.repositories.VideoRepository

import io.reactivex.Scheduler
import io.reactivex.Single

class GetVideosLastLikers(private val scheduler: Scheduler,
                          private val repository: VideoRepository) {

    fun execute(videoId: Long): Single<List<Video>> =
            repository.getVideosLastLikers(videoId)
                    .subscribeOn(scheduler)
}
