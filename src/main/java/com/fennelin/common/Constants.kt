/*
 * Holds string key constants shared across the app; only the last is a const.
 */
package com.fennelin.common

object Constants {

    val EXTRA_VIDEO = "com.fennelin.EXTRA_VIDEO"
    val EXTRA_VIDEO_ID = "com.fennelin.EXTRA_VIDEO_ID"

    const val REMOTE_LIKE_COUNT_FOR_AD = "like_count_for_ad"
}
