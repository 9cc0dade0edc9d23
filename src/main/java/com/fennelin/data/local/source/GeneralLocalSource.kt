/*
 * Stores the chosen Language as JSON in preferences and reads it back. When nothing is stored yet,
 * it picks a language from the device locale. Both methods do their work when they are called and
 * return an already-finished Completable or Single, so subscribing adds no delay.
 */
package com.fennelin.data.local.source

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fennelin.data.common.extensions.get
import com.fennelin.data.common.extensions.set
import com.fennelin.data.local.PreferencesHelper
import com.fennelin.domain.entities.Language
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Locale

class GeneralLocalSource(private val preferencesHelper: PreferencesHelper) {

    private val gson: Gson = GsonBuilder().create()

    private val prefLanguage = "pref_language"

    fun saveLanguage(language: Language): Completable {
        preferencesHelper.sharedPref[prefLanguage] = gson.toJson(language)
        return Completable.complete()
    }

    fun getLanguage(): Single<Language> {
        // A saved choice always takes priority over the device locale.
        var language: Language = if (preferencesHelper.sharedPref.contains(prefLanguage)) {
            gson.fromJson(preferencesHelper.sharedPref[prefLanguage, ""], Language::class.java)
        } else {
            val languages = Language.getAvailableLanguages()

            //Get the device language
            val deviceLanguage = Locale.getDefault().language
            // Matches the locale's language code against each prefix, for example "es" selects the
            // first Language whose prefix is "es".
            var index: Int = languages.indexOfFirst { it.prefix == deviceLanguage }

            //The device language is not one of the available languages
            if (index < 0) {
                // Falls back to the second available language, so getAvailableLanguages must
                // return at least two entries.
                index = 1
            }

            languages[index]
        }

        // This default is not saved, so it is worked out again until saveLanguage is called.
        return Single.just(language)
    }

}
