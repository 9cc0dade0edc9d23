/*
 * Exercises the JSON helpers and mappers directly, with no activity or server: defaults for
 * missing and null keys, the keys users and videos are read from and sent with, and app info that
 * lacks its keys.
 */
package com.fennelin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.fennelin.data.common.extensions.getBoolean
import com.fennelin.data.common.extensions.getInt
import com.fennelin.data.common.extensions.getLong
import com.fennelin.data.common.extensions.getString
import com.fennelin.data.remote.mapper.AppInfoMapper
import com.fennelin.data.remote.mapper.UserMapper
import com.fennelin.data.remote.mapper.VideoMapper
import com.fennelin.domain.entities.Category
import com.fennelin.domain.entities.User
import com.fennelin.domain.entities.Video
import org.junit.Assert.assertEquals
import org.junit.Test

class MappersTest {

    private fun json(text: String) = JsonParser().parse(text).asJsonObject

    @Test
    fun missingAndNullKeysReadAsDefaults() {
        val json = json("""{"s": null, "i": null, "text": "x", "number": 3, "big": 4, "flag": true}""")
        // A JSON null and an absent key give the same defaults: an empty string, 0, 0L and false.
        assertEquals(listOf("", 0, 0L, false), listOf(json.getString("s"), json.getInt("i"), json.getLong("none"), json.getBoolean("none")))
        assertEquals(listOf("x", 3, 4L, true), listOf(json.getString("text"), json.getInt("number"), json.getLong("big"), json.getBoolean("flag")))
    }

    @Test
    fun usersAndVideosAreReadFromTheBackendsKeys() {
        // The fields this JSON leaves out come back as the defaults shown.
        assertEquals(User(7, "uid-7", "Eva", "", "", 0, false), UserMapper.fromJson(json("""{"id_user": 7, "uid": "uid-7", "name": "Eva"}""")))
        val video = VideoMapper.fromJson(json("""{"id_video": 9, "id_category": 2, "category_name": "Games", "title": "T",
            "thumbnail_url": "img", "id_external": "ext", "id_language": 2, "id_status": 1, "num_likes": 5, "num_views": 6}"""))
        // The remaining fields are not passed to the constructor, so they are read back one by one
        // below.
        assertEquals(Video(Category(2, "Games"), "T", "img", "ext"), video)
        // Widening each value to Long lets a single list compare them all.
        assertEquals(listOf(9L, 2, 1, 5, 6), listOf(video.id, video.languageId.toLong(), video.statusId.toLong(), video.numLikes.toLong(), video.numViews.toLong()))
    }

    @Test
    fun aVideoIsSentWithTheOutgoingKeysAndALikeCostOfTwo() {
        val video = Video(Category(3, "Cooking"), "Bread", "img", "ext").apply { userId = 4; languageId = 2; description = "d" }
        // like_cost is written as 2 even though the video never sets it.
        assertEquals(json("""{"category_id": 3, "title": "Bread", "description": "d", "image_url": "img", "external_id": "ext",
            "like_cost": 2, "user_id": 4, "language_id": 2}"""), VideoMapper.toJson(video))
    }

    /**
     * An empty object must throw NullPointerException, unlike the extensions above, which fall
     * back to defaults.
     */
    @Test(expected = NullPointerException::class)
    fun appInfoWithoutItsKeysIsAnError() {
        AppInfoMapper.fromJson(JsonObject())
    }
}
