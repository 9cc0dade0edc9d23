/*
 * Converts the app-info JSON object into an AppInfo; a missing or null key makes it throw.
 */
package com.fennelin.data.remote.mapper

import com.google.gson.JsonObject
import com.fennelin.domain.entities.AppInfo

object AppInfoMapper {

    fun fromJson(json: JsonObject): AppInfo {
        return AppInfo(
            json["latest_version"].asInt,
            json["under_maintenance"].asBoolean
        )
    }

}
