/*
 * Requests the most-liked videos for a category id and an hour count from the repository, passing
 * both numbers through unchanged, as a Single subscribed on the injected scheduler.
 */
package com.fennelin.domain.usecases.video

import com.fennelin.domain.entities.Video
import com.fennelin.domain.repositories.VideoRepository

import io.reactivex.Scheduler
import io.reactivex.Single

class GetVideosMostLiked(private val scheduler: Scheduler,
                         private val repository: VideoRepository) {

    fun execute(categoryId: Int, lastHours: Int): Single<List<Video>> =
            repository.getMostLiked(categoryId, lastHours)
                    .subscribeOn(scheduler)
}
