/*
 * Passes a token to UserRepository.persistToken, subscribing on the injected scheduler; callers
 * learn only completion or failure.
 */
package com.fennelin.domain.usecases.general

import com.fennelin.domain.repositories.UserRepository

import io.reactivex.Completable
import io.reactivex.Scheduler

class SaveToken(private val scheduler: Scheduler, private val repository: UserRepository) {
    fun execute(token: String): Completable  {
        return repository.persistToken(token).subscribeOn(scheduler)
    }
}
