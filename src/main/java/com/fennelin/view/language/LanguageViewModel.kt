/*
 * Loads and saves the user's language through the GetLanguage and SaveLanguage use cases. Each
 * outcome goes to its own StateMutableLiveData, which has loading, success and error parts. Both
 * chains observe on uiScheduler, so the LiveData values are set from that scheduler. Each
 * subscription is added to disposables from BaseViewModel.
 */
package com.fennelin.view.language

import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.Language
import com.fennelin.domain.usecases.general.GetLanguage
import com.fennelin.domain.usecases.general.SaveLanguage
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class LanguageViewModel(
        private val uiScheduler: Scheduler,
        private val getLanguage: GetLanguage,
        private val saveLanguage: SaveLanguage
) : BaseViewModel() {

    /**
     * The fragment observes success to highlight the current language.
     */
    val getLanguageResult = StateMutableLiveData<Language, Throwable>()

    fun getLanguage() {
        Timber.i("Getting language")
        // loading becomes true on subscribe and false in doFinally, which runs after success,
        // after error, or when the subscription is disposed.
        disposables += getLanguage.execute()
                .observeOn(uiScheduler)
                .doOnSubscribe { getLanguageResult.loading.value = true }
                .doFinally { getLanguageResult.loading.value = false }
                .subscribe({ language ->
                    getLanguageResult.success.value = language
                }, { error ->
                    logError("Fail to get language", error)
                    getLanguageResult.error.value = error
                })
    }

    /**
     * The fragment observes success to close the screen and recreate the activity.
     */
    val saveLanguageResult = StateMutableLiveData<Language, Throwable>()

    fun saveLanguage(language: Language) {
        Timber.i("Saving language")
        disposables += saveLanguage.execute(language)
                .observeOn(uiScheduler)
                .doOnSubscribe { saveLanguageResult.loading.value = true }
                .doFinally { saveLanguageResult.loading.value = false }
                .subscribe({
                    // The success callback takes no emitted value, so the language passed in is
                    // the one published.
                    saveLanguageResult.success.value = language
                }, { error ->
                    logError("Fail to save language", error)
                    // A failed save leaves the screen open, since only success is observed by the
                    // fragment.
                    saveLanguageResult.error.value = error
                })
    }
}
