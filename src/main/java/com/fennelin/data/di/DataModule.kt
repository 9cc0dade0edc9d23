/*
 * Registers the data layer with Koin: remote sources and local storage become shared singletons,
 * and repositories built from them are exposed under their domain interfaces. Each get() is
 * resolved by type when an instance is first created, so a dependency may come from any module in
 * dataModules, provided all are loaded together.
 */
package com.fennelin.data.di

import com.fennelin.data.local.PreferencesHelper
import com.fennelin.data.local.Session
import com.fennelin.data.local.source.GeneralLocalSource
import com.fennelin.data.local.source.UserLocalSource
import com.fennelin.data.remote.source.video.GeneralRemoteSource
import com.fennelin.data.remote.source.video.HeadersProvider
import com.fennelin.data.remote.source.video.ServiceCreator
import com.fennelin.data.remote.source.video.UserRemoteSource
import com.fennelin.data.remote.source.video.VideoRemoteSource
import com.fennelin.data.remote.source.youtube.YoutubeRemoteSource
import com.fennelin.data.repositories.GeneralDataRepository
import com.fennelin.data.repositories.UserDataRepository
import com.fennelin.data.repositories.VideoDataRepository
import com.fennelin.domain.repositories.GeneralRepository
import com.fennelin.domain.repositories.UserRepository
import com.fennelin.domain.repositories.VideoRepository
import org.koin.dsl.module

val remoteDataModule = module {

    single { ServiceCreator() }
    single { YoutubeRemoteSource() }
    single { HeadersProvider(get()) }
    single { GeneralRemoteSource(get(), get(), get()) }
    single { UserRemoteSource(get(), get(), get()) }
    single { VideoRemoteSource(get(), get(), get()) }
}

val localDataModule = module {

    single { PreferencesHelper(get()) }
    single { Session(get(),get()) }
    single { UserLocalSource(get()) }
    single { GeneralLocalSource(get()) }

}

val repositoryModule = module {

    // factory creates a new repository on every injection, while the sources it wraps stay single
    // shared instances.
    factory<GeneralRepository> { GeneralDataRepository(get(), get()) }
    factory<UserRepository> { UserDataRepository(get(), get()) }
    factory<VideoRepository>{ VideoDataRepository(get(), get()) }
}

/**
 * A definition left out of this list is never registered, so any get() that needs it fails when
 * resolved at runtime.
 */
val dataModules = listOf(remoteDataModule, localDataModule, repositoryModule)
