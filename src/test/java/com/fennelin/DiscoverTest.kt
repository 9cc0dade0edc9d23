/*
 * Exercises the discover screen after signing in as one of the backend's seeded users. It covers
 * confirming a like, a run of skips, leaving the screen, the empty state and editing interests.
 * Each test checks both the screen and what the backend recorded in its likes, skips, requests and
 * users.
 */
package com.fennelin

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DiscoverTest : AppTestCase() {

    private fun discover(uid: String, name: String): MainActivity {
        val main = launchMain()
        signIn(main, uid, name)
        main.tap(R.id.menu_discover)
        return main
    }

    private fun shownVideo(main: MainActivity): String {
        // A video counts as shown once its container is visible and the loading spinner is gone;
        // only then is its name read.
        waitFor("a video") { main.shown<View>(R.id.videoContainer).isShown && !main.shown<View>(R.id.loadingProgress).isShown }
        return main.shown<TextView>(R.id.nameText).text.toString()
    }

    @Test
    fun openThenConfirmLikesTheVideoAndShowsTheNext() {
        val main = discover("google-dora", "Dora Melo")
        assertEquals("Morning guitar session", shownVideo(main))
        // Confirming before the video has been opened brings up the warning dialog; the negative
        // answer only closes it.
        main.tap(R.id.confirmButton)
        assertEquals(main.getString(R.string.video_discover_youtube_opened_warning), latestDialog().message)
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        main.tap(R.id.openYoutubeButton)
        assertEquals("https://www.youtube.com/watch?v=ana-guitar", lastStartedUrl())
        main.tap(R.id.confirmButton)
        // After the video has been opened, confirming shows the subscription dialog fragment,
        // found by its tag.
        val dialog = main.supportFragmentManager.findFragmentByTag("subscriptionDialog")!!.requireView()
        // The like for video 1 is made to fail first, so the error dialog appears and both dialog
        // buttons are enabled again for a retry.
        backend.failingPaths += "/videos/1/like"
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        waitFor("the like error") { latestDialogOrNull()?.message == main.getString(R.string.video_like_error) }
        assertEquals(listOf(true, true), listOf(R.id.backButton, R.id.confirmButton).map { dialog.findViewById<View>(it).isEnabled })
        backend.failingPaths.clear()
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        // The dialog fragment disappears once the retried like succeeds.
        waitFor("the next video") { main.supportFragmentManager.findFragmentByTag("subscriptionDialog") == null }
        assertEquals("Five minute pasta", shownVideo(main))
        val dora = backend.users.single { it.uid == "google-dora" }
        // The failed attempt stored nothing, so the user has exactly one like, for video 1.
        assertEquals(listOf(1L), backend.likes.filter { it.userId == dora.id }.map { it.videoId })
    }

    @Test
    fun aRunOfSkipsIsBrokenByAnInterstitial() {
        val main = discover("google-dora", "Dora Melo")
        // Four skip taps lead to only three recorded skips.
        repeat(4) {
            shownVideo(main)
            main.tap(R.id.skipButton)
        }
        // Waiting for loading to end lets the last skip's request reach the backend before
        // counting.
        waitFor("the skips") { !main.shown<View>(R.id.loadingProgress).isShown }
        assertEquals(3, backend.skips.size)
    }

    @Test
    fun aLeftDiscoverScreenNoLongerReloadsWhenTheBackStackEmpties() {
        val main = discover("google-dora", "Dora Melo")
        shownVideo(main)
        main.tap(R.id.menu_home)
        // The request count at the moment discover is left; later requests are compared against
        // it.
        val left = backend.requests.size
        main.tap(R.id.menu_options)
        main.tap(R.id.accountText)
        // Back empties the options back stack, which is when the discover screen must not reload.
        main.onBackPressed()
        main.tap(R.id.menu_home)
        // Waiting for the home list lets any requests triggered by the navigation arrive.
        main.list(R.id.mostLikedVideosList, 2)
        assertEquals(emptyList<String>(), backend.requests.drop(left).filter { it.startsWith("/videos/discover") })
    }

    @Test
    fun skippingTheLastVideoShowsTheEmptyMessage() {
        val main = discover("google-ana", "Ana Lima")
        assertEquals("Piano cover", shownVideo(main))
        main.tap(R.id.skipButton)
        waitFor("the empty message") { main.shown<TextView>(R.id.messageText).text == main.getString(R.string.video_discover_empty) }
        // Exactly one skip is recorded.
        assertEquals(listOf(1L to 4L), backend.skips)
    }

    @Test
    fun interestsAreCheckedFromTheStoredOnesAndSavingReloadsDiscover() {
        val main = discover("google-bruno", "Bruno Reis")
        assertEquals("Piano cover", shownVideo(main))
        // The interests entry lives in the toolbar menu, so it is run through the menu rather than
        // tapped.
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_interests, 0)
        val list = main.list(R.id.categoriesList, 3)
        val boxes = (0 until 3).map { list.row(it) as CheckBox }
        // Only the stored interest, category 1, starts checked; checking the third box adds
        // category 3, so the saved set becomes {1, 3}.
        assertEquals(listOf(true, false, false), boxes.map { it.isChecked })
        boxes[2].performClick()
        // Calls under /user now fail, so the first save shows an error and the list stays open.
        backend.failingPaths += "/user"
        main.tap(R.id.saveButton)
        waitFor("the save error") { latestDialogOrNull()?.message == main.getString(R.string.video_interest_save_error) }
        assertTrue(list.isShown && main.shown<View>(R.id.saveButton).isShown)
        backend.failingPaths.clear()
        main.tap(R.id.saveButton)
        // Discover is back on top once the top screen has no categories list.
        waitFor("discover") { main.top().findViewById<RecyclerView>(R.id.categoriesList) == null }
        assertEquals(setOf(1, 3), backend.users.single { it.uid == "google-bruno" }.interests)
        // After saving, discover reloads and shows a different first video.
        assertEquals("Five minute pasta", shownVideo(main))
    }
}
