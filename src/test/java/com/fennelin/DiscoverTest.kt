package com.fennelin

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.fennelin.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class DiscoverTest : AppTestCase() {

    private fun discover(uid: String, name: String): MainActivity {
        val main = launchMain()
        signIn(main, uid, name)
        main.tap(R.id.menu_discover)
        return main
    }

    private fun shownVideo(main: MainActivity): String {
        waitFor("a video") { main.shown<View>(R.id.videoContainer).isShown && !main.shown<View>(R.id.loadingProgress).isShown }
        return main.shown<TextView>(R.id.nameText).text.toString()
    }

    @Test
    fun openThenConfirmLikesTheVideoAndShowsTheNext() {
        val main = discover("google-dora", "Dora Melo")
        assertEquals("Morning guitar session", shownVideo(main))
        main.tap(R.id.confirmButton)
        assertEquals(main.getString(R.string.video_discover_youtube_opened_warning), latestDialog().message)
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        main.tap(R.id.openYoutubeButton)
        assertEquals("https://www.youtube.com/watch?v=ana-guitar", lastStartedUrl())
        main.tap(R.id.confirmButton)
        val dialog = main.supportFragmentManager.findFragmentByTag("subscriptionDialog")!!.requireView()
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        waitFor("the next video") { main.supportFragmentManager.findFragmentByTag("subscriptionDialog") == null }
        assertEquals("Five minute pasta", shownVideo(main))
        val dora = backend.users.single { it.uid == "google-dora" }
        assertEquals(listOf(1L), backend.likes.filter { it.userId == dora.id }.map { it.videoId })
    }

    @Test
    fun aRunOfSkipsIsBrokenByAnInterstitial() {
        val main = discover("google-dora", "Dora Melo")
        repeat(4) {
            shownVideo(main)
            main.tap(R.id.skipButton)
        }
        waitFor("the skips") { !main.shown<View>(R.id.loadingProgress).isShown }
        assertEquals(3, backend.skips.size)
    }

    @Test
    fun skippingTheLastVideoShowsTheEmptyMessage() {
        val main = discover("google-ana", "Ana Lima")
        assertEquals("Piano cover", shownVideo(main))
        main.tap(R.id.skipButton)
        waitFor("the empty message") { main.shown<TextView>(R.id.messageText).text == main.getString(R.string.video_discover_empty) }
        assertEquals(listOf(1L to 4L), backend.skips)
    }

    @Test
    fun interestsAreCheckedFromTheStoredOnesAndSavingReloadsDiscover() {
        val main = discover("google-bruno", "Bruno Reis")
        assertEquals("Piano cover", shownVideo(main))
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_interests, 0)
        val list = main.list(R.id.categoriesList, 3)
        val boxes = (0 until 3).map { list.row(it) as CheckBox }
        assertEquals(listOf(true, false, false), boxes.map { it.isChecked })
        boxes[2].performClick()
        main.tap(R.id.saveButton)
        waitFor("discover") { main.top().findViewById<RecyclerView>(R.id.categoriesList) == null }
        assertEquals(setOf(1, 3), backend.users.single { it.uid == "google-bruno" }.interests)
        assertEquals("Five minute pasta", shownVideo(main))
    }
}
