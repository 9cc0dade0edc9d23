/*
 * Converts between Video and API JSON; toJson writes keys such as category_id and image_url, while
 * fromJson expects id_category and thumbnail_url, so the two are not inverses.
 */
package com.fennelin.data.remote.mapper

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.fennelin.data.common.extensions.getInt
import com.fennelin.data.common.extensions.getLong
import com.fennelin.data.common.extensions.getString
import com.fennelin.domain.entities.Category
import com.fennelin.domain.entities.Video

object VideoMapper {

    fun toJson(video: Video): JsonObject {
        val jsonObject = JsonObject()
        // Only the category id is written, not its name, and the video's own id is not written at
        // all.
        jsonObject.addProperty("category_id", video.category.categoryId)
        jsonObject.addProperty("title", video.title)
        jsonObject.addProperty("description", video.description)
        jsonObject.addProperty("image_url", video.imageUrl)
        jsonObject.addProperty("external_id", video.externalId)
        // The like cost is fixed at 2 for every video rather than read from the entity.
        jsonObject.addProperty("like_cost", 2)
        jsonObject.addProperty("user_id", video.userId)
        jsonObject.addProperty("language_id", video.languageId)
        return jsonObject
    }

    /**
     * The four constructor arguments come first; id, language, status, like and view counts are
     * assigned afterwards, and no description is read, so it keeps whatever default Video has.
     */
    fun fromJson(json: JsonObject): Video {
        val video = Video(
            Category(json.getInt("id_category"), json.getString("category_name")),
            json.getString("title"),
            json.getString("thumbnail_url"),
            json.getString("id_external")
        )
        video.id = json.getLong("id_video")
        video.languageId = json.getInt("id_language")
        video.statusId = json.getInt("id_status")
        video.numLikes = json.getInt("num_likes")
        video.numViews = json.getInt("num_views")
        return video
    }

    fun fromJsonArray(json: JsonArray): List<Video> {
        val videos = ArrayList<Video>()
        for (element: JsonElement in json) {
            videos.add(fromJson(element.asJsonObject))
        }
        return videos
    }

}
