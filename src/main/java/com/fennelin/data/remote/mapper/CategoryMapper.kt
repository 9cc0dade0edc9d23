/*
 * Turns a JSON array into Category objects in array order; an empty array yields an empty list,
 * and any non-object element or missing key throws.
 */
package com.fennelin.data.remote.mapper

import com.google.gson.JsonArray
import com.fennelin.domain.entities.Category

object CategoryMapper {

    fun fromJsonArray(json: JsonArray): List<Category> {
        val categories = ArrayList<Category>()
        for (element in json) {
            val jsonObject = element.asJsonObject
            categories.add(Category(jsonObject["id_category"].asInt, jsonObject["name"].asString))
        }
        return categories
    }

}
