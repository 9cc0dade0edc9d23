/*
 * Keeps the signed-in User in preferences as JSON, with an in-memory copy, and keeps a token
 * string under its own key. saveUser fills both stores. getUser reads memory first, then
 * preferences, and caches whatever it parses there.
 */
package com.fennelin.data.local.source

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fennelin.data.common.extensions.get
import com.fennelin.data.common.extensions.set
import com.fennelin.data.local.PreferencesHelper
import com.fennelin.domain.entities.User
import io.reactivex.Completable

class UserLocalSource(private val preferencesHelper: PreferencesHelper) {

    private val gson: Gson = GsonBuilder().create()

    private val prefUser = "pref_user"
    private val prefToken = "pref_token"

    /**
     * In-memory copy of the user; clear() resets it.
     */
    private var currentUser: User? = null

    fun saveUser(user: User) {
        currentUser = user
        preferencesHelper.sharedPref[prefUser] = gson.toJson(user)
    }

    /**
     * After the first load from preferences, later calls return the cached object without parsing
     * it again.
     */
    fun getUser(): User? {
        if (currentUser != null) {
            return currentUser
        }

        if (preferencesHelper.sharedPref.contains(prefUser)) {
            // The "" default never applies here because contains was checked just before.
            currentUser = gson.fromJson(preferencesHelper.sharedPref[prefUser, ""], User::class.java)

            return currentUser
        }

        return null
    }

    /**
     * The token is written when this is called, not when the Completable is subscribed.
     */
    fun saveToken(token: String): Completable {
        preferencesHelper.sharedPref[prefToken] = token
        return Completable.complete()
    }

    fun getToken(): String {
        return preferencesHelper.sharedPref[prefToken, ""]
    }

    fun clear() {
        // Only the user entry is removed; the token stays.
        currentUser = null
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferencesHelper.sharedPref.edit().remove(prefUser).apply()
    }

}
