/*
 * Exposes app info, categories, FAQs and the chosen language by delegating to a remote and a local
 * source, and subscribes to a push topic built from the stored language.
 */
package com.fennelin.data.repositories

import com.google.firebase.messaging.FirebaseMessaging
import com.fennelin.data.local.source.GeneralLocalSource
import com.fennelin.data.remote.source.video.GeneralRemoteSource
import com.fennelin.domain.entities.AppInfo
import com.fennelin.domain.entities.Category
import com.fennelin.domain.entities.Faq
import com.fennelin.domain.entities.Language
import com.fennelin.domain.repositories.GeneralRepository
import io.reactivex.Completable
import io.reactivex.Single
import timber.log.Timber

class GeneralDataRepository(private val remoteSource: GeneralRemoteSource, private val localSource: GeneralLocalSource) : GeneralRepository {
    override fun getAppInfo(): Single<AppInfo> = remoteSource.getAppInfo()
    override fun subscribeToTopic(): Completable {
        // Blocks until the stored language is read; with prefix "en" the topic is "news_en".
        val topic = "news_${localSource.getLanguage().blockingGet().prefix}"
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
        Timber.i("subscribed to $topic")
        // The returned Completable is already complete, because the language read and the
        // subscription request both happen when this method is called, not when the result is
        // subscribed.
        return Completable.complete()
    }
    override fun getCategories(): Single<List<Category>> = remoteSource.getCategories()
    override fun getFaq(): Single<List<Faq>> = remoteSource.getFaq()

    override fun saveLanguage(language: Language) = localSource.saveLanguage(language)
    override fun getLanguage(): Single<Language> = localSource.getLanguage()
}
