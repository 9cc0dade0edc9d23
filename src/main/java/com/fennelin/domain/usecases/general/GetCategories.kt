/*
 * Fetches categories from GeneralRepository, with subscription moved onto the injected scheduler.
 */
package com.fennelin.domain.usecases.general

import com.fennelin.domain.entities.Category
import com.fennelin.domain.repositories.GeneralRepository

import io.reactivex.Scheduler
import io.reactivex.Single

class GetCategories (private val scheduler: Scheduler, private val repository: GeneralRepository) {

    fun execute() : Single<List<Category>> {
        // No observeOn is applied, so the delivery thread is not switched here.
        return repository.getCategories().subscribeOn(scheduler)
    }
}
