/*
 * Declares Retrofit endpoints for videos: four list queries, each emitting one raw JSON array, and
 * four writes (create, update, skip, like) that post a JSON body and only signal completion.
 */
package com.fennelin.data.remote.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.fennelin.data.remote.source.video.AuthHeaders
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VideoApi {

    /**
     * Sends no header map, like getVideosFromLastLikers, and all three values go out as query
     * parameters rather than path segments.
     */
    @GET("videos-liked")
    fun getMostLiked(
        @Query("language_id") languageId: Int,
        @Query("category_id") categoryId: Int,
        @Query("last_hours") lastHours: Int
    ): Single<JsonArray>

    /**
     * Both ids are path segments here, so the language id is part of the URL, whereas getByUser
     * sends it as a query parameter.
     */
    @GET("videos/discover/many/{user_id}/{language_id}")
    fun getVideosToDiscover(
        @HeaderMap headers: AuthHeaders,
        @Path("user_id") userId: Long,
        @Path("language_id") languageId: Int
    ): Single<JsonArray>

    @GET("videos/user/{user_id}")
    fun getByUser(
        @HeaderMap headers: AuthHeaders,
        @Path("user_id") userId: Long,
        @Query("language_id") languageId: Int
    ): Single<JsonArray>

    @GET("videos/last-likers")
    fun getVideosFromLastLikers(
        @Query("user_id") userId: Long,
        @Query("video_id") videoId: Long
    ): Single<JsonArray>

    @POST("videos")
    fun create(
        @HeaderMap headers: AuthHeaders,
        @Body json: JsonObject
    ): Completable

    /**
     * Shares the videos path with create but adds the video id as a path segment, and still uses
     * POST rather than PUT.
     */
    @POST("videos/{video_id}")
    fun update(
        @HeaderMap headers: AuthHeaders,
        @Path("video_id") videoId: Long,
        @Body json: JsonObject
    ): Completable

    @POST("videos/{video_id}/skip")
    fun skip(
        @HeaderMap headers: AuthHeaders,
        @Path("video_id") videoId: Long,
        @Body json: JsonObject
    ): Completable

    @POST("videos/{video_id}/like")
    fun confirmLike(
        @HeaderMap headers: AuthHeaders,
        @Path("video_id") videoId: Long,
        @Body json: JsonObject
    ): Completable

}
