/*
 * Language record keyed by id and prefix, with a factory that lists the supported languages.
 */
package com.fennelin.domain.entities

data class Language(
    val id: Int,
    val prefix: String,
    var name: String = "",
    var imageId: Int = 0
) {
    companion object {
        /**
         * Builds a new list on each call, with ids 1 to 8, empty names and zero image ids.
         */
        fun getAvailableLanguages(): List<Language> {
            return ArrayList<Language>().apply {
                add(Language(1, "pt"))
                add(Language(2, "en"))
                add(Language(3, "es"))
                add(Language(4, "hi"))
                add(Language(5, "tr"))
                add(Language(6, "ar"))
                add(Language(7, "ru"))
                add(Language(8, "de"))
            }
        }
    }
}
