/*
 * Holds a single app-wide constant, the application id 1.
 */
package com.fennelin.domain.common

object Constants {
    const val APP_ID: Int = 1
}
