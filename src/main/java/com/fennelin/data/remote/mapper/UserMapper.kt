/*
 * Converts user JSON from the API into User entities, reading fields through the shared JsonObject
 * extension getters; fromJsonArray delegates each element to fromJson.
 */
package com.fennelin.data.remote.mapper

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.fennelin.data.common.extensions.getBoolean
import com.fennelin.data.common.extensions.getInt
import com.fennelin.data.common.extensions.getLong
import com.fennelin.data.common.extensions.getString
import com.fennelin.domain.entities.User

object UserMapper {

    /**
     * Argument order must match the User constructor; the numeric id comes from id_user, while uid
     * is a separate string field.
     */
    fun fromJson(json: JsonObject): User {
        return User(
            json.getLong("id_user"),
            json.getString("uid"),
            json.getString("name"),
            json.getString("email"),
            json.getString("photo_url"),
            json.getInt("credits"),
            json.getBoolean("active")
        )
    }

    fun fromJsonArray(json: JsonArray): List<User> {
        val users = ArrayList<User>()
        for (element: JsonElement in json) {
            users.add(fromJson(element.asJsonObject))
        }
        return users
    }

}
