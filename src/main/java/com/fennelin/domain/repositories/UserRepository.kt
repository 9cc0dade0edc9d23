/*
 * Declares user session operations (login, logout, token and last-access updates, interest ids) as
 * RxJava sources; interests travel as a Set, so one id appears at most once.
 */
package com.fennelin.domain.repositories

import com.fennelin.domain.entities.User

import io.reactivex.Completable
import io.reactivex.Single

interface UserRepository {

    fun persistToken(token: String): Completable

    fun updateLastAccess() : Completable

    fun login(user: User): Completable

    fun saveInterests(interestsIds: Set<Int>): Completable

    fun getInterests(): Single<Set<Int>>

    fun logout() : Completable
}
