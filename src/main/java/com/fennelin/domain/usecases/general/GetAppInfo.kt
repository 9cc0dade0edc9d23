/*
 * Wraps GeneralRepository.getAppInfo so its work is subscribed on the injected scheduler; nothing
 * runs until the returned Single is subscribed.
 */
package com.fennelin.domain.usecases.general

import com.fennelin.domain.entities.AppInfo
import com.fennelin.domain.repositories.GeneralRepository

import io.reactivex.Scheduler
import io.reactivex.Single

class GetAppInfo(private val scheduler: Scheduler, private val repository: GeneralRepository) {
    fun execute(): Single<AppInfo>{
        return repository.getAppInfo().subscribeOn(scheduler)
    }
}
