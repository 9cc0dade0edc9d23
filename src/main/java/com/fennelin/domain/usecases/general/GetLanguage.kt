/*
 * Reads the Language from GeneralRepository, subscribing on the injected scheduler; any repository
 * failure reaches the caller as the Single's error.
 */
package com.fennelin.domain.usecases.general

import com.fennelin.domain.entities.Language
import com.fennelin.domain.repositories.GeneralRepository

import io.reactivex.Scheduler
import io.reactivex.Single

class GetLanguage (private val scheduler: Scheduler, private val repository: GeneralRepository) {

    fun execute(): Single<Language> {
        return repository.getLanguage().subscribeOn(scheduler)
    }
}
