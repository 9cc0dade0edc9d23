/*
 * Reads typed values from a Gson JsonObject and returns a default (empty string, 0, 0L or false)
 * when the key is missing or holds JSON null, instead of failing.
 */
package com.fennelin.data.common.extensions

import com.google.gson.JsonObject

// Extension functions for parsing JsonObject much easier.

fun JsonObject.getString(key: String): String {
    return if (has(key) && !get(key).isJsonNull) {
        get(key).asString
    } else {
        ""
    }
}

fun JsonObject.getInt(key: String): Int {
    return if (has(key) && !get(key).isJsonNull) {
        get(key).asInt
    } else {
        // A missing key and a stored 0 both give 0, so callers cannot tell them apart.
        0
    }
}

fun JsonObject.getLong(key: String): Long {
    return if (has(key) && !get(key).isJsonNull) {
        get(key).asLong
    } else {
        0
    }
}

fun JsonObject.getBoolean(key: String): Boolean {
    return if (has(key) && !get(key).isJsonNull) {
        get(key).asBoolean
    } else {
        false
    }
}
