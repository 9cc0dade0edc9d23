/*
 * Declares Retrofit endpoints for the user: registration through the login path, interests, device
 * token and last access. Writes that return Completable only report success or failure, while
 * register and updateLastAccess emit the server's JSON object; every path except login embeds the
 * numeric user id.
 */
package com.fennelin.data.remote.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.fennelin.data.remote.source.video.AuthHeaders
import com.fennelin.data.remote.source.video.PublicHeaders
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface UserApi {

    @POST("user/{user_id}/interests")
    fun saveInterests(
        @HeaderMap headers: AuthHeaders,
        @Path("user_id") userId: Long,
        @Body json: JsonArray
    ): Completable

    @POST("user/{user_id}/device-token")
    fun updateDeviceToken(
        @HeaderMap headers: AuthHeaders,
        @Path("user_id") userId: Long,
        @Body json: JsonObject
    ): Completable

    @GET("user/{user_id}/interests")
    fun getInterests(@HeaderMap headers: AuthHeaders, @Path("user_id") userId: Long): Single<JsonArray>

    /**
     * Unlike the other calls, this one takes public rather than auth headers and puts no user id
     * in the path.
     */
    @POST("login")
    fun register(@HeaderMap headers: PublicHeaders, @Body json: JsonObject): Single<JsonObject>

    @PUT("user/{user_id}/last-access")
    fun updateLastAccess(
        @HeaderMap headers: AuthHeaders,
        @Path("user_id") userId: Long,
        @Body json: JsonObject
    ): Single<JsonObject>

}
