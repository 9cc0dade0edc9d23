/*
 * Registers every use case with Koin as a factory, so each injection builds a new instance. Each
 * one is given Schedulers.io() and has its repositories resolved by get() from their parameter
 * types. The use cases are grouped as general, user and video. domainModules is the list this
 * layer contributes when Koin is started, so a new use case must be added here before it can be
 * injected.
 */
package com.fennelin.domain.di

import com.fennelin.domain.usecases.general.GetAppInfo
import com.fennelin.domain.usecases.general.GetCategories
import com.fennelin.domain.usecases.general.GetFaq
import com.fennelin.domain.usecases.general.GetLanguage
import com.fennelin.domain.usecases.general.SaveLanguage
import com.fennelin.domain.usecases.general.SaveToken
import com.fennelin.domain.usecases.user.GetInterests
import com.fennelin.domain.usecases.user.Login
import com.fennelin.domain.usecases.user.Logout
import com.fennelin.domain.usecases.user.SaveInterests
import com.fennelin.domain.usecases.user.UpdateLastAccess
import com.fennelin.domain.usecases.video.ConfirmLike
import com.fennelin.domain.usecases.video.CreateVideo
import com.fennelin.domain.usecases.video.GetVideosByUser
import com.fennelin.domain.usecases.video.GetVideosLastLikers
import com.fennelin.domain.usecases.video.GetVideosMostLiked
import com.fennelin.domain.usecases.video.GetVideosToDiscover
import com.fennelin.domain.usecases.video.GetYoutubeVideo
import com.fennelin.domain.usecases.video.SkipVideo
import com.fennelin.domain.usecases.video.UpdateVideo
import io.reactivex.schedulers.Schedulers
import org.koin.dsl.module

/**
 * Every use case subscribes on the io scheduler; the repositories come from dataModules.
 */
val useCaseModule = module {

    // General
    factory { GetAppInfo(Schedulers.io(), get()) }
    factory { GetCategories(Schedulers.io(), get()) }
    factory { GetFaq(Schedulers.io(), get()) }
    factory { GetLanguage(Schedulers.io(), get()) }
    factory { SaveLanguage(Schedulers.io(), get()) }
    factory { SaveToken(Schedulers.io(), get()) }

    // User
    factory { GetInterests(Schedulers.io(), get()) }
    // Login is the only one with two dependencies; each get() is resolved from its own parameter
    // type, so both types must be registered.
    factory { Login(Schedulers.io(), get(), get()) }
    factory { Logout(Schedulers.io(), get()) }
    factory { SaveInterests(Schedulers.io(), get()) }
    factory { UpdateLastAccess(Schedulers.io(), get()) }

    // Video
    factory { ConfirmLike(Schedulers.io(), get()) }
    factory { CreateVideo(Schedulers.io(), get()) }
    factory { GetVideosByUser(Schedulers.io(), get()) }
    factory { GetVideosLastLikers(Schedulers.io(), get()) }
    factory { GetVideosMostLiked(Schedulers.io(), get()) }
    factory { GetVideosToDiscover(Schedulers.io(), get()) }
    factory { GetYoutubeVideo(Schedulers.io(), get()) }
    factory { SkipVideo(Schedulers.io(), get()) }
    factory { UpdateVideo(Schedulers.io(), get()) }
}

/**
 * Kept as a list so it can be joined with the other layers' module lists at startup.
 */
val domainModules = listOf(useCaseModule)
