/*
 * Mutable category record that pairs a numeric id with its name.
 */
package com.fennelin.domain.entities

data class Category(
    var categoryId: Int,
    var name: String
)
