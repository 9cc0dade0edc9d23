/*
 * Coordinates a remote user service with local storage: login stores the returned user and then
 * sends the locally held device token, and token updates reach the server only once a user is
 * stored.
 */
package com.fennelin.data.repositories

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fennelin.data.local.source.UserLocalSource
import com.fennelin.data.remote.source.video.UserRemoteSource
import com.fennelin.domain.entities.User
import com.fennelin.domain.repositories.UserRepository
import io.reactivex.Completable
import io.reactivex.Single

class UserDataRepository(private val remoteSource: UserRemoteSource, private val localSource: UserLocalSource) : UserRepository {
    override fun login(user: User): Completable {
        return remoteSource.login(user)
            .map {
                FirebaseCrashlytics.getInstance().setUserId(it.userId.toString())
                localSource.saveUser(it)
            }
            .flatMapCompletable { remoteSource.updateDeviceToken(localSource.getToken()) }
    }

    override fun logout(): Completable {
        localSource.clear()
        return Completable.complete()
    }

    override fun getInterests(): Single<Set<Int>> = remoteSource.getInterests()
    override fun saveInterests(interestsIds: Set<Int>): Completable = remoteSource.saveInterests(interestsIds)
    override fun updateLastAccess(): Completable = remoteSource.updateLastAccess()
        .andThen(remoteSource.updateDeviceToken(localSource.getToken()))
    override fun persistToken(token: String): Completable {
        localSource.saveToken(token)
        // Without a stored user, login sends the saved token later.
        return if (localSource.getUser() != null) {
            remoteSource.updateDeviceToken(token)
        } else Completable.complete()
    }
}
