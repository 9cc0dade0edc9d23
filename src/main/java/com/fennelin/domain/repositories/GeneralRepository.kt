/*
 * Declares app-wide data access as RxJava sources: each read emits one value or an error, and each
 * save or topic subscription signals only completion or error.
 */
package com.fennelin.domain.repositories

import com.fennelin.domain.entities.AppInfo
import com.fennelin.domain.entities.Category
import com.fennelin.domain.entities.Faq
import com.fennelin.domain.entities.Language

import io.reactivex.Completable
import io.reactivex.Single

interface GeneralRepository {

    fun getFaq(): Single<List<Faq>>

    fun getCategories(): Single<List<Category>>

    fun saveLanguage(language: Language) : Completable

    fun subscribeToTopic() : Completable

    fun getLanguage() : Single<Language>

    fun getAppInfo() : Single<AppInfo>

}
