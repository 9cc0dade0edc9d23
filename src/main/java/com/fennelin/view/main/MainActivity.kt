/*
 * Hosts a single fragment container whose screen is picked from the bottom navigation bar. The
 * video screens are reachable only with a signed-in Firebase user; otherwise a dialog offers a
 * route to the account screen. Every screen change goes through loadFragment, which clears the
 * back stack before replacing the container. On first creation with a signed-in user it asks
 * MainViewModel to record the last access. While the activity is resumed, a global layout listener
 * hides the navigation bar and banner ad whenever the soft keyboard appears open.
 */
package com.fennelin.view.main

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.ViewTreeObserver
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.chartboost.sdk.Chartboost
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.fennelin.R
import com.fennelin.common.base.BaseActivity
import com.fennelin.common.extensions.gone
import com.fennelin.common.extensions.visible
import com.fennelin.view.account.AccountFragment
import com.fennelin.view.dashboard.DashboardFragment
import com.fennelin.view.faq.FaqFragment
import com.fennelin.view.options.OptionsFragment
import com.fennelin.view.video.discover.VideoDiscoverFragment
import com.fennelin.view.video.list.VideoListFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : BaseActivity() {

    private val viewModel: MainViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupView()

        // Only a first creation with a signed-in user triggers the last-access update. On
        // recreation from saved state, OptionsFragment replaces the dashboard that setupView has
        // just loaded.
        if (savedInstanceState == null) {
            val firebaseAuth = FirebaseAuth.getInstance()
            if (firebaseAuth.currentUser != null) viewModel.updateAccess()
        } else {
            loadFragment(OptionsFragment())
        }
    }

    override fun onBackPressed() {
        // When the ad SDK reports that it consumed the back press, the default handling is
        // skipped.
        if (Chartboost.onBackPressed()) return
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // This is registered here and removed in onPause, so the keyboard check runs only while
        // the activity is in the foreground.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    override fun onPause() {
        super.onPause()
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    private fun setupView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        loadFragment(DashboardFragment())

        // Returning true marks the tapped item as selected. Returning false, as checkAvailability
        // does for signed-out users, keeps the previous selection highlighted.
        findViewById<BottomNavigationView>(R.id.bottomNavView).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menu_home -> {
                    loadFragment(DashboardFragment())
                    true
                }
                R.id.menu_videos -> checkAvailability(R.string.video_list_not_authenticated, VideoListFragment())
                R.id.menu_discover -> checkAvailability(
                    R.string.video_discover_not_authenticated,
                    VideoDiscoverFragment()
                )
                R.id.menu_faq -> {
                    loadFragment(FaqFragment())
                    true
                }
                R.id.menu_options -> {
                    loadFragment(OptionsFragment())
                    true
                }
                else -> false
            }
        }

        findViewById<AdView>(R.id.bannerAd).loadAd(AdRequest.Builder().build())
    }

    private fun loadFragment(fragment: Fragment) {
        supportFragmentManager.apply {
            // Queues a pop for every back stack entry, so no earlier screen is left to return to
            // once the new fragment replaces the container.
            for (i in 0 until backStackEntryCount) popBackStack()
            beginTransaction().replace(R.id.frameContainer, fragment).commit()
        }
    }

    /**
     * Loads nextFragment only when FirebaseAuth has a current user. Otherwise it shows the dialog
     * and returns false to the navigation listener.
     */
    private fun checkAvailability(@StringRes notAuthenticatedMsg: Int, nextFragment: Fragment): Boolean {
        val firebaseAuth = FirebaseAuth.getInstance()
        return if (firebaseAuth.currentUser == null) {
            showUnavailableMessage(notAuthenticatedMsg)
            false
        } else {
            loadFragment(nextFragment)
            true
        }
    }

    private fun showUnavailableMessage(@StringRes message: Int) {
        // Tapping outside cannot dismiss the dialog; the login button opens the account screen and
        // cancel only closes it.
        AlertDialog.Builder(this).setTitle("Oops").setMessage(message).setCancelable(false)
            .setPositiveButton(R.string.go_to_login) { _, _ ->
                goToAccountScreen()
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
            }.create().show()
    }

    // Hides the bottom navigation and banner while the soft keyboard is shown
    private val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        private var lastState: Boolean = false

        override fun onGlobalLayout() {
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)
            val screenHeight: Int = window.decorView.height
            val keypadHeight: Int = screenHeight - rect.bottom
            // The keyboard counts as open when the strip below the visible frame is taller than
            // 15% of the decor height. For example, height 2000 and frame bottom 1500 give 500 >
            // 300.
            val isVisible = keypadHeight > screenHeight * 0.15

            // Acts only when the state changes, so repeated layout passes in the same state do
            // nothing.
            if (isVisible != lastState) {
                lastState = isVisible
                if (isVisible) {
                    findViewById<BottomNavigationView>(R.id.bottomNavView).gone()
                    findViewById<AdView>(R.id.bannerAd).gone()
                } else {
                    // Showing is delayed by 300 ms, while hiding happens immediately.
                    Handler().postDelayed({
                        findViewById<BottomNavigationView>(R.id.bottomNavView).visible()
                        findViewById<AdView>(R.id.bannerAd).visible()
                    }, 300)
                }
            }
        }
    }

    fun goToAccountScreen() {
        loadFragment(AccountFragment())
        // Checks the Options item so the navigation bar highlights it while the account screen is
        // shown.
        val menuItem = findViewById<BottomNavigationView>(R.id.bottomNavView).menu.findItem(R.id.menu_options)
        menuItem.isChecked = true
    }
}
