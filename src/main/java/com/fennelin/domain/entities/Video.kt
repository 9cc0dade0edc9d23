package com.fennelin.domain.entities

/**
 * Entities are plain java objects only with properties ( data ).
 * They don't have any business logic inside.
 *
 */
data class Video(var category: Category, var title: String, var imageUrl: String, var externalId: String) {
    /**
     * Only constructor properties count in equals, hashCode and copy; these body fields are left
     * out.
     */
    var id: Long = 0
    var userId: Long = 0
    var statusId: Int = 0
    var languageId: Int = 0
    var description: String = ""
    var numViews: Int = 0
    var numLikes: Int = 0
}
