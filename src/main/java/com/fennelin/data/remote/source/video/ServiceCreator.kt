/*
 * Turns a Retrofit interface and a base URL into a service that uses Gson for bodies and RxJava 2
 * types for results.
 */
package com.fennelin.data.remote.source.video

import com.fennelin.domain.common.RxBus
import com.fennelin.domain.common.UnauthorizedEvent
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services. The system property fennelin.api.url, when set, is the API root
 * used instead of the caller's URL. A 401 answer publishes UnauthorizedEvent.
 */
class ServiceCreator {

    /**
     * One client per ServiceCreator, built on the first create, so every service it makes shares
     * the 401 interceptor.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val response = chain.proceed(chain.request())
                if (response.code() == 401) {
                    RxBus.publish(UnauthorizedEvent())
                }
                // The response is passed on unchanged, so the caller still gets the 401 as an HTTP
                // error after the event is published.
                response
            }
            .build()
    }

    fun <T> create(service: Class<T>, url: String): T {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("fennelin.api.url") ?: url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(service)
    }
}
