/*
 * Wires the presentation layer into Koin dependency injection. helperModule provides one shared
 * Tracking object, viewModelModule declares a factory for each screen's view model, and
 * presentationModules groups both so they can be loaded together. Each get() is resolved by type
 * only when its object is created, so the modules that define Tracking's dependency and every use
 * case must be loaded alongside these, or creation fails at runtime.
 */
package com.fennelin.di

import com.fennelin.common.helpers.Tracking
import com.fennelin.view.account.AccountViewModel
import com.fennelin.view.dashboard.DashboardViewModel
import com.fennelin.view.faq.FaqViewModel
import com.fennelin.view.language.LanguageViewModel
import com.fennelin.view.main.MainViewModel
import com.fennelin.view.splash.SplashViewModel
import com.fennelin.view.video.add.VideoAddViewModel
import com.fennelin.view.video.discover.VideoDiscoverViewModel
import com.fennelin.view.video.edit.VideoEditViewModel
import com.fennelin.view.video.interest.VideoInterestViewModel
import com.fennelin.view.video.like.VideoLikeViewModel
import com.fennelin.view.video.likers.VideoLikersViewModel
import com.fennelin.view.video.list.VideoListViewModel

import io.reactivex.android.schedulers.AndroidSchedulers

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val helperModule = module {
  // single keeps one Tracking per Koin container, built on its first request and reused after
  // that; its constructor argument is looked up by type.
  single { Tracking(get()) }
}

val viewModelModule = module {

  // Splash
  viewModel {
    // Every view model below receives the same Android main-thread scheduler as uiScheduler. Named
    // arguments tie each resolved use case to its parameter by name rather than by position.
    SplashViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      getAppInfo = get()
    )
  }

  // Main
  viewModel {
    MainViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      updateLastAccess = get()
    )
  }

  // Dashboard
  viewModel {
    DashboardViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      getVideosMostLiked = get()
    )
  }

  // Faq
  viewModel {
    FaqViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      getFaq = get()
    )
  }

  // Account
  viewModel {
    AccountViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      login = get(),
      logout = get()
    )
  }

  // Language
  viewModel {
    LanguageViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      getLanguage = get(),
      saveLanguage = get()
    )
  }

  // Video List
  viewModel {
    VideoListViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      getVideosByUser = get(),
      updateVideo = get()
    )
  }

  // Video Add
  viewModel {
    VideoAddViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      getYoutubeVideo = get(),
      getCategories = get(),
      createVideo = get()
    )
  }

  // Video Edit
  viewModel {
    VideoEditViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      getCategories = get(),
      updateVideo = get()
    )
  }

  // Video Discover
  viewModel {
    VideoDiscoverViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      getVideosToDiscover = get(),
      skipVideo = get()
    )
  }

  // Video Interest
  viewModel {
    VideoInterestViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      getCategories = get(),
      getInterests = get(),
      saveInterests = get()
    )
  }

  // Video Like
  viewModel {
    VideoLikeViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      confirmLike = get()
    )
  }

  // Video Likers
  viewModel {
    VideoLikersViewModel(
      uiScheduler = AndroidSchedulers.mainThread(),
      getVideosLastLikers = get()
    )
  }

}

/**
 * The order of this list does not affect resolution, because definitions are looked up lazily when
 * an instance is requested.
 */
val presentationModules = listOf(helperModule, viewModelModule)
