/*
 * Sends the user calls to the video API, building each request body as a Gson JSON tree. Login
 * uses public headers; every other call uses auth headers and the session's user id, so it needs a
 * saved user first. Replies are mapped with UserMapper or reduced to a set of ids, and calls with
 * no useful reply are exposed as Completable.
 */
package com.fennelin.data.remote.source.video

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.fennelin.data.common.Constants
import com.fennelin.data.local.Session
import com.fennelin.data.remote.api.UserApi
import com.fennelin.data.remote.mapper.UserMapper
import com.fennelin.domain.entities.User
import io.reactivex.Completable
import io.reactivex.Single

class UserRemoteSource(val serviceCreator: ServiceCreator, val headersProvider: HeadersProvider, val session: Session) {

    private val api by lazy {
        serviceCreator.create(UserApi::class.java, Constants.API_VIDEO)
    }

    fun login(user: User): Single<User> {
        val json = JsonObject().apply {
            addProperty("uid", user.uid)
            addProperty("name", user.name)
            addProperty("email", user.email)
            addProperty("photo_url", user.photoUrl)
        }
        // The returned User comes from the mapped reply, not from the argument.
        return api.register(headersProvider.getPublicHeaders(), json).map { UserMapper.fromJson(it) }
    }

    fun updateDeviceToken(token: String): Completable {
        val json = JsonObject().apply {
            addProperty("device_token", token)
        }
        return api.updateDeviceToken(headersProvider.getAuthHeaders(), session.userId, json)
    }

    fun getInterests(): Single<Set<Int>> {
        // The reply is a JSON array of numbers; each is read as an Int and duplicates collapse, so
        // [1, 3, 3] gives {1, 3}.
        return api.getInterests(headersProvider.getAuthHeaders(), session.userId).map { json -> json.map { it.asInt }.toSet() }
    }

    fun saveInterests(interestsIds: Set<Int>): Completable {
        val json = JsonArray().apply {
            // The array follows the set's iteration order.
            interestsIds.forEach { add(it) }
        }
        return api.saveInterests(headersProvider.getAuthHeaders(), session.userId, json)
    }

    fun updateLastAccess(): Completable {
        val json = JsonObject().apply {
            // Epoch milliseconds taken when updateLastAccess is called, not when the Completable
            // is subscribed.
            addProperty("last_access", System.currentTimeMillis())
        }
        // ignoreElement drops whatever the call emits, so callers see only completion or an error.
        return api.updateLastAccess(headersProvider.getAuthHeaders(), session.userId, json).ignoreElement()
    }
}
