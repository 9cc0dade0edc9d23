/*
 * Holds the shared base URL for video API requests.
 */
package com.fennelin.data.common

object Constants {

    const val API_VIDEO = "https://backend.example/api-video-pro/"

}
