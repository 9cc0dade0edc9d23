/*
 * Declares video data access as RxJava sources: queries emit one List or an error, while create,
 * update, like confirmation and skip signal only completion or error.
 */
package com.fennelin.domain.repositories

import com.fennelin.domain.entities.Video
import com.fennelin.domain.entities.YoutubeVideo

import io.reactivex.Completable
import io.reactivex.Single

interface VideoRepository {

    fun getByUser(): Single<List<Video>>

    fun getYoutubeVideo(url: String): Single<YoutubeVideo>

    fun create(video: Video): Completable

    fun update(video: Video): Completable

    /**
     * Takes a category id and a time window measured in hours.
     */
    fun getMostLiked(categoryId: Int, lastHours: Int): Single<List<Video>>

    fun getVideosToDiscover(): Single<List<Video>>

    fun getVideosLastLikers(videoId: Long): Single<List<Video>>

    fun confirmLike(videoId: Long): Completable

    fun skip(videoId: Long): Completable
}
