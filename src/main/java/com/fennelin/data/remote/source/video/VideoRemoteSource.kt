/*
 * Wraps the video API calls for the user's own videos, discovery, skipping, like confirmation and
 * rankings, and returns them as Rx Single or Completable. The user and language ids are read from
 * session each time a call is made. Most calls send the auth headers from headersProvider, but
 * getMostLiked and getVideosLastLikers send none. List responses become Video objects, either
 * through VideoMapper or by reading the JSON fields inline.
 */
package com.fennelin.data.remote.source.video

import com.google.gson.JsonObject
import com.fennelin.data.common.extensions.getInt
import com.fennelin.data.common.extensions.getLong
import com.fennelin.data.common.extensions.getString
import com.fennelin.data.local.Session
import com.fennelin.data.remote.api.VideoApi
import com.fennelin.data.remote.mapper.VideoMapper
import com.fennelin.domain.common.ConflictException
import com.fennelin.domain.common.Constants.APP_ID
import com.fennelin.domain.entities.Category
import com.fennelin.domain.entities.Video
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.HttpException

class VideoRemoteSource(val serviceCreator: ServiceCreator, val headersProvider: HeadersProvider, val session: Session) {

    /**
     * The service is built on first use, so serviceCreator is called at most once for each
     * instance.
     */
    private val api by lazy {
        serviceCreator.create(VideoApi::class.java, "https://videos.example/api-video-pro/")
    }

    fun getByUser(): Single<List<Video>> {
        return api.getByUser(headersProvider.getAuthHeaders(), session.userId, session.languageId).map { VideoMapper.fromJsonArray(it) }
    }

    fun create(video: Video): Completable {

        // This changes the caller's Video in place, so the object keeps the session's user and
        // language after the call.
        video.apply {
            userId = session.userId
            languageId = session.languageId
        }

        val json = VideoMapper.toJson(video)
        // An HTTP 409 response is turned into the domain ConflictException, and every other error
        // passes through unchanged.
        return api.create(headersProvider.getAuthHeaders(), json).onErrorResumeNext {
            Completable.error(if (it is HttpException && it.code() == 409) ConflictException() else it)
        }
    }

    fun update(video: Video): Completable {
        // Only the category, the status and a fixed like_cost of 2 are sent, so this call does not
        // change any other Video field.
        val json = JsonObject().apply {
            addProperty("category_id", video.category.categoryId)
            addProperty("status_id", video.statusId)
            addProperty("like_cost", 2)
        }

        return api.update(headersProvider.getAuthHeaders(), video.id, json)
    }

    fun getVideosToDiscover(): Single<List<Video>> {
        return api.getVideosToDiscover(headersProvider.getAuthHeaders(), session.userId, session.languageId).map { VideoMapper.fromJsonArray(it) }
    }

    fun skip(videoId: Long): Completable {
        return api.skip(headersProvider.getAuthHeaders(), videoId, JsonObject().apply {
            addProperty("user_id", session.userId)
        })
    }

    fun confirmLike(videoId: Long): Completable {

        val json = JsonObject().apply {
            addProperty("user_id", session.userId)
            addProperty("app_id", APP_ID)
        }

        return api.confirmLike(headersProvider.getAuthHeaders(), videoId, json)
    }

    fun getMostLiked(categoryId: Int, lastHours: Int): Single<List<Video>> {
        // Each Video is built by hand from this endpoint's own keys, including the category name,
        // and the id and like count are assigned after construction.
        return api.getMostLiked(session.languageId, categoryId, lastHours).map {
            val videos = mutableListOf<Video>()
            for (videoJson in it) {
                with (videoJson.asJsonObject) {

                    val video = Video(Category(getInt("id_category"), getString("category_name")), getString("title"), getString("thumbnail_url"), getString("id_external")).apply {
                        id = getLong("id_video")
                        numLikes = getInt("num_likes")
                    }

                    videos.add(video)
                }
            }

            videos
        }
    }

    fun getVideosLastLikers(videoId: Long): Single<List<Video>> {
        // Without a video id, the current user's id is sent instead
        return api.getVideosFromLastLikers(if (videoId == 0L) { session.userId } else {0 }, videoId).map {
            val videos = mutableListOf<Video>()
            for (videoJson in it) {
                with (videoJson.asJsonObject) {

                    // The category name is empty because this response is read only for its
                    // category id.
                    val video = Video(Category(getInt("id_category"), ""), getString("title"), getString("thumbnail_url"), getString("id_external")).apply {
                        id = getLong("id_video")
                    }

                    videos.add(video)
                }
            }

            videos
        }
    }
}
