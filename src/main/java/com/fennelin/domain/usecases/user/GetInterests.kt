/*
 * Fetches the user's interest ids from the repository as a set inside a Single, whose subscription
 * runs on the injected scheduler.
 */
package com.fennelin.domain.usecases.user

import com.fennelin.domain.repositories.UserRepository

import io.reactivex.Scheduler
import io.reactivex.Single

class GetInterests(private val scheduler: Scheduler,
                   private val repository: UserRepository) {

    fun execute(): Single<Set<Int>> =
            repository.getInterests().subscribeOn(scheduler)
}
