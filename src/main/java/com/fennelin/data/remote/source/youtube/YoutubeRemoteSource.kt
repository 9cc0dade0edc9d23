/*
 * Downloads a YouTube page with a blocking OkHttp call inside Single.create. It then takes the
 * title, description, video id and thumbnail from the page's meta and link tags by plain string
 * search. Any status other than success, and any thrown exception, is passed to the subscriber as
 * an error.
 */
package com.fennelin.data.remote.source.youtube

import com.fennelin.domain.entities.YoutubeVideo
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

class YoutubeRemoteSource {

    fun getVideoInfo(url: String): Single<YoutubeVideo> {
        return Single.create {
            try {
                // A new client is made on every call, and the request runs synchronously on
                // whichever thread subscribes.
                val client = OkHttpClient()
                val response = client.newCall(Request.Builder().url(url).build()).execute()
                if (response.isSuccessful) {
                    val content = response.body()!!.string()

                    val title = getContent(content, "<meta property=\"og:title\" content=\"")
                    val description = getContent(content, "<meta name=\"description\" content=\"")
                    val id = getContent(content, "<meta itemprop=\"videoId\" content=\"")
                    val thumbnail = getContent(content, "<link rel=\"image_src\" href=\"")

                    Timber.i("Video found on Youtube: $title")
                    it.onSuccess(YoutubeVideo(id, title, description, thumbnail))
                } else {
                    // The body is never read on failure, so the response is closed here.
                    response.close()
                    it.onError(Exception())
                }
            } catch (ex: Exception) {
                it.onError(ex)
            }
        }
    }

    // Returns the text between startSearch and the following "\">"
    private fun getContent(content: String, startSearch: String): String {
        val startIndex = content.indexOf(startSearch)
        val endIndex = content.indexOf("\">", startIndex)

        // For example, with startSearch a=" and content a="xyz">, startIndex is 0 and endIndex is
        // 6, so the substring from 3 to 6 is xyz.
        return content.substring(startIndex + startSearch.length, endIndex)
    }
}
