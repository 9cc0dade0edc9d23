/*
 * Process-wide event bus; listeners receive only events published after subscribing, filtered by
 * class.
 */
package com.fennelin.domain.common

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {
    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    fun <T>listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
