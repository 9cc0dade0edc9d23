/*
 * Passes the given set of interest ids to the repository for saving, returning a Completable that
 * subscribes on the injected scheduler.
 */
package com.fennelin.domain.usecases.user

import com.fennelin.domain.repositories.UserRepository

import io.reactivex.Completable
import io.reactivex.Scheduler

class SaveInterests(private val scheduler: Scheduler,
                    private val repository: UserRepository) {

    fun execute(interestsIds: Set<Int>): Completable =
            repository.saveInterests(interestsIds).subscribeOn(scheduler)
}
