/*
 * Records a signed-in Firebase user through the Login use case and ends the session through
 * Logout, publishing the outcome to two StateMutableLiveData holders that AccountFragment
 * observes. Each call subscribes an Rx stream observed on uiScheduler and adds the subscription to
 * the inherited disposables. Login sets loading when subscribed, then clears it and sets success
 * or error; logout sets only success or error.
 */
package com.fennelin.view.account

import com.google.firebase.auth.FirebaseUser
import com.fennelin.common.viewmodel.BaseViewModel
import com.fennelin.common.viewmodel.StateMutableLiveData
import com.fennelin.domain.entities.User
import com.fennelin.domain.usecases.user.Login
import com.fennelin.domain.usecases.user.Logout
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class AccountViewModel(
    private val uiScheduler: Scheduler,
    private val login: Login,
    private val logout: Logout
) : BaseViewModel() {

    val loginResult = StateMutableLiveData<Boolean, Throwable>()
    val logoutResult = StateMutableLiveData<Boolean, Throwable>()

    fun registerLogin(firebaseUser: FirebaseUser) {
        Timber.i("Doing login")
        // displayName and email must be non-null here; a missing photo becomes an empty string.
        val user = User(
            uid = firebaseUser.uid,
            name = firebaseUser.displayName!!,
            email = firebaseUser.email!!,
            photoUrl = firebaseUser.photoUrl?.toString() ?: ""
        )
        disposables += login.execute(user)
            .observeOn(uiScheduler)
            .doOnSubscribe { loginResult.loading.value = true }
            .subscribe({
                loginResult.loading.value = false
                loginResult.success.value = true
            }, { error ->
                logError("Fail to register login", error)
                // On failure loading is cleared and the error is reported; success is not set.
                loginResult.loading.value = false
                loginResult.error.value = error
            })
    }

    fun logout() {
        Timber.i("Doing logout")
        // No loading state is published for logout; the fragment handles only its success.
        disposables += logout.execute()
            .observeOn(uiScheduler)
            .subscribe({
                logoutResult.success.value = true
            }, { error ->
                logError("Fail to logout", error)
                logoutResult.error.value = error
            })
    }

}
