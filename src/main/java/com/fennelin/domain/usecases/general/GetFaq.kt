/*
 * Fetches FAQ entries from GeneralRepository; the Single is lazy, and its subscription runs on the
 * injected scheduler.
 */
package com.fennelin.domain.usecases.general

import com.fennelin.domain.entities.Faq
import com.fennelin.domain.repositories.GeneralRepository

import io.reactivex.Scheduler
import io.reactivex.Single

class GetFaq (private val scheduler: Scheduler, private val repository: GeneralRepository) {

    fun execute() : Single<List<Faq>> {
        return repository.getFaq().subscribeOn(scheduler)
    }
}
