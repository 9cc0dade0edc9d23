/*
 * Loads the list of videos from the repository's by-user query as a Single, subscribed on the
 * injected scheduler; execute takes no arguments.
 */
package com.fennelin.domain.usecases.video

import com.fennelin.domain.entities.Video
import com.fennelin.domain.repositories.VideoRepository

import io.reactivex.Scheduler
import io.reactivex.Single

class GetVideosByUser(private val scheduler: Scheduler,
                      private val repository: VideoRepository) {

    fun execute(): Single<List<Video>> =
            repository.getByUser().subscribeOn(scheduler)
}
