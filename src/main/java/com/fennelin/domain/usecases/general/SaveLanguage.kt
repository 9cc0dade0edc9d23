/*
 * Persists a chosen Language through GeneralRepository; the Completable does nothing until
 * subscribed, then subscribes on the injected scheduler and reports only completion or error.
 */
package com.fennelin.domain.usecases.general

import com.fennelin.domain.entities.Language
import com.fennelin.domain.repositories.GeneralRepository

import io.reactivex.Completable
import io.reactivex.Scheduler

class SaveLanguage (private val scheduler: Scheduler, private val repository: GeneralRepository) {

    fun execute(language: Language): Completable {
        return repository.saveLanguage(language).subscribeOn(scheduler)
    }

}
