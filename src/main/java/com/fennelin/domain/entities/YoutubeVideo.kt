/*
 * Holds a YouTube video's id, title, description and image URL.
 */
package com.fennelin.domain.entities

data class YoutubeVideo(var id: String, var title: String, var description: String, var imageUrl: String) {
}
