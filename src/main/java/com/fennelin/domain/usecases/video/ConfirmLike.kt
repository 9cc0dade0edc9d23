/*
 * Confirms a like for the video with the given id through the repository, returning a Completable
 * that subscribes on the injected scheduler.
 */
package com.fennelin.domain.usecases.video

import com.fennelin.domain.repositories.VideoRepository

import io.reactivex.Completable
import io.reactivex.Scheduler

class ConfirmLike(private val scheduler: Scheduler,
                  private val repository: VideoRepository) {

    fun execute(videoId: Long): Completable =
            repository.confirmLike(videoId).subscribeOn(scheduler)
}
