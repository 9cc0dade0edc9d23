/*
 * Builds request identity values from locally stored data: an auth token made from the cached
 * user, that user's id, and the chosen language id. Each property reads again on every access, so
 * each access reflects the latest saved user or language.
 */
package com.fennelin.data.local

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fennelin.data.local.source.GeneralLocalSource
import com.fennelin.data.local.source.UserLocalSource
import com.fennelin.domain.entities.User

class Session(val userLocalSource: UserLocalSource, private val generalLocalSource: GeneralLocalSource) {

    val authToken: String
        get() {
            val currentUser: User? = userLocalSource.getUser()

            // For example, userId 42 and uid "abc" give the token "42|abc".
            return if (currentUser != null) {
                "${currentUser.userId}|${currentUser.uid}"
            } else {
                // With no user, the token is an empty string, and the event is only logged to
                // Crashlytics.
                FirebaseCrashlytics.getInstance().log("Current user is null")
                ""
            }
        }

    val userId: Long get() {
        val currentUser: User? = userLocalSource.getUser()
        // 0 means no user is stored.
        return currentUser?.userId ?: 0
    }

    val languageId: Int get() {
        // blockingGet blocks the calling thread until the Single emits.
        return generalLocalSource.getLanguage().blockingGet().id
    }

}
