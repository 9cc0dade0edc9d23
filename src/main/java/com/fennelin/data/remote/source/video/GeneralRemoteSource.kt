/*
 * Fetches app info, categories and FAQs from the video API and maps the JSON replies into domain
 * entities. Every call passes the session's language id, read at call time, so a language change
 * applies to the next request. The Retrofit service is built on first use and then reused.
 */
package com.fennelin.data.remote.source.video

import com.fennelin.data.common.Constants
import com.fennelin.data.local.Session
import com.fennelin.data.remote.api.GeneralApi
import com.fennelin.data.remote.mapper.AppInfoMapper
import com.fennelin.data.remote.mapper.CategoryMapper
import com.fennelin.data.remote.mapper.FaqMapper
import com.fennelin.domain.common.Constants.APP_ID
import com.fennelin.domain.entities.AppInfo
import com.fennelin.domain.entities.Category
import com.fennelin.domain.entities.Faq
import io.reactivex.Single

class GeneralRemoteSource(val serviceCreator: ServiceCreator, val headersProvider: HeadersProvider, val session: Session) {

    /**
     * Built lazily, so the base URL, including any override ServiceCreator reads, is fixed at the
     * first call on this source.
     */
    private val api by lazy {
        serviceCreator.create(GeneralApi::class.java, Constants.API_VIDEO)
    }

    fun getAppInfo(): Single<AppInfo> {
        // App info uses public headers, categories use auth headers, and the FAQ request sends
        // none.
        return api.getAppInfo(headersProvider.getPublicHeaders(), session.languageId, APP_ID).map { AppInfoMapper.fromJson(it) }
    }

    fun getCategories(): Single<List<Category>> {
        return api.getCategories(headersProvider.getAuthHeaders(), session.languageId).map { CategoryMapper.fromJsonArray(it) }
    }

    fun getFaq(): Single<List<Faq>> {
        return api.getFaq(session.languageId).map { FaqMapper.fromJsonArray(it) }
    }
}
