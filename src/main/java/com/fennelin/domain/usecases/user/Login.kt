/*
 * Logs a user in through the user repository, then subscribes to a topic through the general
 * repository, with the whole chain subscribed on the injected scheduler.
 */
package com.fennelin.domain.usecases.user

import com.fennelin.domain.entities.User
import com.fennelin.domain.repositories.GeneralRepository
import com.fennelin.domain.repositories.UserRepository

import io.reactivex.Completable
import io.reactivex.Scheduler

class Login(private val scheduler: Scheduler,
            private val userRepository: UserRepository,
            private val generalRepository: GeneralRepository) {

    /**
     * andThen subscribes to the topic Completable only after login completes, so a login error
     * ends the chain without it.
     */
    fun execute(user: User): Completable =
            userRepository.login(user)
                    .andThen(generalRepository.subscribeToTopic())
                    .subscribeOn(scheduler)
}
