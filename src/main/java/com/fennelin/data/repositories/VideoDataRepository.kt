/*
 * Serves the app's video operations from two remote sources: listing, creation, updates,
 * discovery, skips, likes and rankings go to the video service, while YouTube video details come
 * from a separate YouTube source. Each method passes its arguments straight through and keeps no
 * caching or state of its own.
 */
package com.fennelin.data.repositories

import com.fennelin.data.remote.source.video.VideoRemoteSource
import com.fennelin.data.remote.source.youtube.YoutubeRemoteSource
import com.fennelin.domain.entities.Video
import com.fennelin.domain.entities.YoutubeVideo
import com.fennelin.domain.repositories.VideoRepository
import io.reactivex.Completable
import io.reactivex.Single

class VideoDataRepository(
    private val videoRemoteSource: VideoRemoteSource,
    private val youtubeRemoteSource: YoutubeRemoteSource
) : VideoRepository {
    override fun getByUser(): Single<List<Video>> = videoRemoteSource.getByUser()
    /**
     * The url is handed unchanged to the YouTube source.
     */
    override fun getYoutubeVideo(url: String): Single<YoutubeVideo> = youtubeRemoteSource.getVideoInfo(url)
    override fun create(video: Video): Completable = videoRemoteSource.create(video)
    override fun update(video: Video): Completable = videoRemoteSource.update(video)
    override fun getVideosToDiscover(): Single<List<Video>> = videoRemoteSource.getVideosToDiscover()
    override fun skip(videoId: Long): Completable = videoRemoteSource.skip(videoId)
    override fun confirmLike(videoId: Long): Completable = videoRemoteSource.confirmLike(videoId)
    /**
     * categoryId and lastHours are forwarded unchanged to the video source.
     */
    override fun getMostLiked(categoryId: Int, lastHours: Int): Single<List<Video>> = videoRemoteSource.getMostLiked(categoryId, lastHours)
    override fun getVideosLastLikers(videoId: Long): Single<List<Video>> = videoRemoteSource.getVideosLastLikers(videoId)
}
