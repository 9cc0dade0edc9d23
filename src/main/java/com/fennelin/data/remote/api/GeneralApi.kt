/*
 * Declares Retrofit endpoints for reference data: categories, FAQ entries and app info, each
 * emitted once as raw Gson JSON.
 */
package com.fennelin.data.remote.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.fennelin.data.remote.source.video.AuthHeaders
import com.fennelin.data.remote.source.video.PublicHeaders
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface GeneralApi {

    /**
     * Only this call and getAppInfo send a header map; getFaq goes out with no extra headers.
     */
    @GET("category")
    fun getCategories(@HeaderMap headers: AuthHeaders, @Query("language_id") languageId: Int): Single<JsonArray>

    @GET("faq")
    fun getFaq(@Query("language_id") languageId: Int): Single<JsonArray>

    @GET("app-info")
    fun getAppInfo(
        @HeaderMap headers: PublicHeaders,
        @Query("language_id") languageId: Int,
        @Query("app_id") appId: Int
    ): Single<JsonObject>

}
