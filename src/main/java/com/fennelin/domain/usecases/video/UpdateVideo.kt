/*
 * Sends an edited Video to the repository for updating, returning a Completable that subscribes on
 * the injected scheduler, as the other use cases do.
 */
package com.fennelin.domain.usecases.video

import com.fennelin.domain.entities.Video
import com.fennelin.domain.repositories.VideoRepository

import io.reactivex.Completable
import io.reactivex.Scheduler

class UpdateVideo(private val scheduler: Scheduler,
                  private val repository: VideoRepository) {

    fun execute(video: Video): Completable =
            repository.update(video).subscribeOn(scheduler)
}
