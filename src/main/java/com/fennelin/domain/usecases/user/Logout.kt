/*
 * Logs the current user out through the repository, returning a Completable whose subscription
 * happens on the injected scheduler.
 */
package com.fennelin.domain.usecases.user

import com.fennelin.domain.repositories.UserRepository

import io.reactivex.Completable
import io.reactivex.Scheduler

class Logout(private val scheduler: Scheduler,
             private val repository: UserRepository) {

    fun execute(): Completable =
            repository.logout().subscribeOn(scheduler)
}
