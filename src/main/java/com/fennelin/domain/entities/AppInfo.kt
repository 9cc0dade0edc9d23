/*
 * Holds the latest app version number and the maintenance flag.
 */
package com.fennelin.domain.entities

data class AppInfo(
    val latestVersion: Int,
    val isUnderMaintenance: Boolean
)
