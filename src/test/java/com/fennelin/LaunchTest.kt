/*
 * Drives SplashActivity through each outcome of its start-up check: maintenance, an update, the
 * current version, a back press while the ad loads, and no service. The backend's flags are set
 * before launch(), so the first check already sees them.
 */
package com.fennelin

import android.content.DialogInterface
import android.os.Looper
import com.google.android.gms.ads.InterstitialAd
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.view.main.MainActivity
import com.fennelin.view.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LaunchTest : AppTestCase() {

    @Test
    fun launcherOpensTheMainScreenWithTheMostLikedVideos() {
        val main = launchMain()
        val list = main.findViewById<RecyclerView>(R.id.mostLikedVideosList)
        // The list fills asynchronously, so the test waits until it is shown and has two children
        // before reading any row.
        waitFor("the most liked videos") { list.isShown && list.childCount == 2 }
        assertEquals(listOf("Morning guitar session", "Open"), list.getChildAt(0).texts())
        assertEquals(listOf("Speedrun practice", "Open"), list.getChildAt(1).texts())
    }

    @Test
    fun maintenanceWinsOverAnUpdateAndItsOkClosesTheApp() {
        // Both flags are set so that the dialog shown proves maintenance is checked before the
        // update.
        backend.underMaintenance = true
        backend.latestVersion = 30
        val splash = launch()
        waitFor("the maintenance dialog") { latestDialogOrNull()?.isShowing == true }
        assertEquals(splash.getString(R.string.maintenance_description), latestDialog().message)
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(splash.isFinishing)
        // The positive button only finishes the splash; no activity is started, neither the store
        // nor the main screen.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aNewerVersionAsksForTheUpdateAndCanOpenTheStore() {
        backend.latestVersion = 29
        val splash = launch()
        waitFor("the update dialog") { latestDialogOrNull()?.isShowing == true }
        assertEquals(splash.getString(R.string.update_description), latestDialog().message)
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.fennelin", shadowOf(splash).nextStartedActivity.dataString)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun theLatestVersionItselfGoesOnToTheMainScreen() {
        backend.latestVersion = 28
        val splash = launch()
        // peek leaves the intent in place, so the next line can still take and read it.
        waitFor("the main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun backWhileTheAdIsStillLoadingOpensNothingLater() {
        // Reads the splash's private fields by reflection, because the test must swap the ad and
        // watch its retry counter.
        fun field(name: String) = SplashActivity::class.java.getDeclaredField(name).apply { isAccessible = true }
        // The backend answers only outside this lock, so the app info comes after the ad is swapped for one that never loads.
        val controller = synchronized(backend) {
            Robolectric.buildActivity(SplashActivity::class.java).setup().also { field("interstitialAd").set(it.get(), InterstitialAd(it.get())) }
        }
        val splash = controller.get()
        waitFor("the first retry") { field("interstitialAttempts").getInt(splash) == 1 }
        splash.onBackPressed()
        // The activity is torn down completely before time is advanced, so any delayed step that
        // still fired would show up as a started activity.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun anUnreachableServiceShowsTheConnectionErrorAndOkCloses() {
        // With the server stopped every call fails to connect, and the splash must answer with the
        // connection dialog.
        backend.stop()
        val splash = launch()
        assertTrue(splash is SplashActivity)
        waitFor("the error dialog") { latestDialogOrNull()?.isShowing == true }
        assertEquals(splash.getString(R.string.unable_to_connect_to_app_service), latestDialog().message)
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(splash.isFinishing)
    }
}
