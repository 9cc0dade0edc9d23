/*
 * Supplies the header maps for API calls: a JSON Accept header, and for authenticated calls that
 * header plus Authorization.
 */
package com.fennelin.data.remote.source.video

import com.fennelin.data.local.Session

typealias PublicHeaders = Map<String, String>
typealias AuthHeaders = Map<String, String>

class HeadersProvider(private val session: Session) {

    // A new map is built on every call.
    fun getPublicHeaders(): PublicHeaders = mapOf("Accept" to "application/json")

    /**
     * The public headers plus the session's token, read on each call.
     */
    fun getAuthHeaders(): AuthHeaders = getPublicHeaders() + ("Authorization" to session.authToken)
}
