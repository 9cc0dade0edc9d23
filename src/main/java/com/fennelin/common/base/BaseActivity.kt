/*
 * Base activity that applies the stored app language to its context and reacts to session expiry.
 * attachBaseContext swaps the context's locale before the activity is created. While the activity
 * is started, it listens on RxBus for UnauthorizedEvent. Each event signs the user out of Google
 * and Firebase and shows a session-expired dialog.
 */
package com.fennelin.common.base

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fennelin.R
import com.fennelin.data.local.source.GeneralLocalSource
import com.fennelin.domain.common.RxBus
import com.fennelin.domain.common.UnauthorizedEvent
import com.fennelin.view.main.MainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import java.util.Locale
import org.koin.android.ext.android.inject

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Injected lazily through Koin, so Koin must already be running when the first activity
     * attaches.
     */
    private val localSource: GeneralLocalSource by inject()

    /**
     * Holds the bus subscription made in onStart; clear in onStop disposes it and leaves the
     * container reusable.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onStart() {
        super.onStart()
        setupListeners()
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    // Applies the stored app language to the base context
    override fun attachBaseContext(newBase: Context?) {
        // Blocks the main thread until the stored language is read; its prefix becomes the
        // locale's language code.
        val language = localSource.getLanguage().blockingGet()
        val locale = Locale(language.prefix)
        // Changes the default locale for the whole process, not only for this context.
        Locale.setDefault(locale)
        var baseContext = newBase

        val resources = baseContext?.resources
        val configuration = resources?.configuration

        // If newBase is null, the context is passed to super unchanged.
        if (resources != null && configuration != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    configuration.setLocale(locale)
                    configuration.setLayoutDirection(locale)
                    // On N and above, a new context built from the edited configuration replaces
                    // newBase.
                    baseContext = newBase?.createConfigurationContext(configuration)
                } else {
                    // Below N, the existing resources are updated in place and newBase itself is
                    // passed on.
                    configuration.locale = locale
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        configuration.setLayoutDirection(locale)
                    }
                    resources.updateConfiguration(configuration, resources.displayMetrics)
                }
            } catch (exception: Exception) {
                // On failure, the exception is reported as non-fatal and the activity still
                // attaches with newBase.
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }

        super.attachBaseContext(baseContext)
    }

    fun setActionBarTitle(title: String) {
        this.supportActionBar?.title = title
    }

    private fun setupListeners() {
        // Delivery moves to the main thread because the dialog must be shown there; each event
        // shows its own dialog.
        disposables += RxBus.listen(UnauthorizedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                showExpiredSessionDialog()
            }
    }

    private fun showExpiredSessionDialog() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.key_google_web_client_id))
            .requestEmail()
            .build()
        // Both sign-outs are started before the dialog appears, and the Google sign-out result is
        // not awaited.
        GoogleSignIn.getClient(this, gso).signOut()
        FirebaseAuth.getInstance().signOut()

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.attention)
        builder.setMessage(R.string.session_expired)
        builder.setPositiveButton(R.string.ok) { _, _ ->
            if (this is MainActivity) {
                goToAccountScreen()
            }
        }
        builder.show()
    }
}
