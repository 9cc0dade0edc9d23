package com.fennelin.domain.entities

/**
 * Represents a user of the application.
 */
data class User(
    val userId: Long = 0,
    val uid: String,
    val name: String,
    val email: String,
    val photoUrl: String,
    val credits: Int = 0,
    val active: Boolean = true
)
