/*
 * Acts as the startup gate: creation starts a remote-config fetch, begins loading an interstitial
 * ad and asks the view model for app info, whose loading, success and error states drive the
 * screen. A successful result leads to a maintenance dialog, an update dialog or the interstitial
 * ad. Closing the ad, or running out of ad-load retries, opens MainActivity and finishes this
 * screen. Every dialog here is non-cancelable and ends in finish(). The ad retry loop posts to one
 * shared Handler, which onDestroy empties.
 */
package com.fennelin.view.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.chartboost.sdk.Chartboost
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.fennelin.R
import com.fennelin.common.base.BaseActivity
import com.fennelin.domain.entities.AppInfo
import com.fennelin.view.main.MainActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class SplashActivity : BaseActivity() {
    private val viewModel: SplashViewModel by viewModel()

    private lateinit var interstitialAd: InterstitialAd

    /**
     * Counts failed isLoaded checks in showInterstitialAd and is never reset, so the retry budget
     * covers this activity instance as a whole.
     */
    private var interstitialAttempts = 0

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * delayed retries run on that thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The ad load starts in setupView before the app info request, so it has the whole request
        // time to finish. The observer is attached before getAppInfo so the first state changes
        // reach the screen.
        setupRemoteConfig()
        setupView()
        setupViewModel()
        viewModel.getAppInfo()
    }

    override fun onDestroy() {
        // A retry still waiting would open the main screen after the user left.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Chartboost gets the first chance at Back; only when it returns false does the activity's
        // default handling run.
        if (Chartboost.onBackPressed())
            return
        else
            super.onBackPressed()
    }

    /**
     * Sets up Firebase Remote Config defaults and settings, then fetches and activates it
     */
    private fun setupRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.setConfigSettingsAsync(configSettings)
        // The outcome is only logged; the splash flow never waits for it.
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Timber.i("Remote config fetch and activate succeeded!")
            } else {
                Timber.i("Remote config fetch failed")
            }
        }
    }

    /**
     * Loads interstitial ad
     */
    private fun setupView() {
        interstitialAd = InterstitialAd(this).apply {
            adUnitId = getString(R.string.key_google_ads_splash_interstitial)
            // Only closing the ad moves on, so a shown ad keeps the user here until dismissed.
            adListener = object : AdListener() {
                override fun onAdClosed() {
                    goToMainScreen()
                }
            }
            loadAd(AdRequest.Builder().build())
        }
    }

    private fun setupViewModel() {
        viewModel.getAppInfoResult.observe(
            owner = this,
            loading = { showProgress(it) },
            success = { checkAppInfo(it) },
            error = { showAppInfoError() }
        )
    }

    private fun showProgress(visible: Boolean) {
        findViewById<ProgressBar>(R.id.loadingProgress).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    private fun showAppInfoError() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Oops")
            .setMessage(R.string.unable_to_connect_to_app_service)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ ->
                finish()
            }
        builder.create().show()
    }

    private fun checkAppInfo(appInfo: AppInfo) {
        // Maintenance is checked first, so it wins even when an update is also due.
        if (appInfo.isUnderMaintenance) {
            val appInfoMessage = getString(R.string.maintenance_description)
            showUnderMaintenanceDialog(appInfoMessage)
        } else if (appInfo.latestVersion > 28) {
            showUpdateAvailableDialog()
        } else {
            showInterstitialAd()
        }
    }

    private fun showUnderMaintenanceDialog(appInfoMessage: String) {
        Timber.i("App is under maintenance")
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.attention)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ ->
                finish()
            }
        when {
            // An empty message falls back to the maintenance text resource.
            appInfoMessage.isEmpty() -> builder.setMessage(R.string.maintenance_description)
            else -> builder.setMessage(appInfoMessage)
        }
        builder.create().show()
    }

    private fun showUpdateAvailableDialog() {
        Timber.i("App is outdated")
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.update_available)
            .setMessage(R.string.update_description)
            .setCancelable(false)
            .setNegativeButton(R.string.close) { _, _ ->
                finish()
            }.setPositiveButton(R.string.go_to_play_store) { _, _ ->
                goToPlayStore()
                // The activity finishes even after opening the store, so returning leaves the app
                // rather than this dialog.
                finish()
            }
        builder.create().show()
    }

    private fun goToPlayStore() {
        try {
            // The market: link is tried first. If starting it throws, for example because no app
            // handles that scheme, the same details page opens through the https link.
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fennelin"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            )
        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.fennelin")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            )
        }
    }

    private fun goToMainScreen() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun showInterstitialAd() {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        } else {
            // The counter rises before the test, so misses 1 to 3 each schedule a retry two
            // seconds later. The fourth miss, about six seconds after the first, opens the main
            // screen without an ad.
            interstitialAttempts++
            if (interstitialAttempts < 4) {
                // We use Handler to call this method again after 2 seconds if not loaded yet
                handler.postDelayed({ showInterstitialAd() }, 2000)
            } else {
                // If reach the max attempts to load, then go to main screen directly
                goToMainScreen()
            }
        }
    }
}
