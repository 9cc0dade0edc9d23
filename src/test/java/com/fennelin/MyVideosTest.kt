/*
 * Covers the signed-in user's videos: the list and deleting from it, adding a video found by its
 * watch-page URL, editing, the category checks when categories can't be loaded, and the likers
 * screen. Failures are forced by adding path prefixes to backend.failingPaths, which keeps those
 * calls answered 500 until the set is cleared.
 */
package com.fennelin

import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.google.android.material.textfield.TextInputLayout
import com.fennelin.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MyVideosTest : AppTestCase() {

    /**
     * Signs in before opening the tab, because the tab sends a signed-out user to the account
     * screen instead.
     */
    private fun myVideos(): MainActivity {
        val main = launchMain()
        signIn(main)
        main.tap(R.id.menu_videos)
        return main
    }

    @Test
    fun listsTheUsersVideosAndDeleteSendsStatusTwo() {
        val main = myVideos()
        val list = main.list(R.id.videosList, 2)
        assertEquals(listOf(
            listOf("Morning guitar session", "Music", "2", "40", "Likers", "Edit", "Delete"),
            listOf("Five minute pasta", "Cooking", "0", "25", "Likers", "Edit", "Delete")
        ), list.rowTexts())
        // Deleting is a POST to /videos/2, so this prefix makes the first delete fail while the
        // list stays shown.
        backend.failingPaths += "/videos/2"
        list.row(1).findViewById<View>(R.id.deleteButton).performClick()
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor("the delete error") { latestDialog().message == main.getString(R.string.video_list_delete_error) }
        assertTrue(list.isShown)
        backend.failingPaths.clear()
        // With the failure cleared, the delete is tried again, and its confirmation dialog is
        // answered before the list is awaited.
        list.row(1).findViewById<View>(R.id.deleteButton).performClick()
        assertEquals(main.getString(R.string.video_list_delete_confirmation), latestDialog().message)
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor("the reloaded list") { list.adapter!!.itemCount == 1 }
        // The video stays in the backend with status 2, which the server's live() filter leaves
        // out, so the reloaded list has one row.
        assertEquals(2, backend.videos.first { it.id == 2L }.statusId)
    }

    private fun searchUrl(main: MainActivity, url: String) {
        main.shown<TextView>(R.id.urlEditText).text = url
        // The end icon of the URL field starts the search; text_input_end_icon is Material's own
        // id for that icon.
        main.shown<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
    }

    @Test
    fun addFindsTheWatchPageAndCreatesTheVideoOnce() {
        val main = myVideos()
        main.tap(R.id.addVideoButton)
        assertEquals("Add video", main.title())
        searchUrl(main, "")
        assertEquals("Enter the video URL", main.shown<TextInputLayout>(R.id.urlTextLayout).error)
        // The server answers 404 for an id that has no watch page, which brings up the not-found
        // dialog.
        searchUrl(main, "${backend.url}watch?v=missing")
        waitFor("not found") { latestDialogOrNull()?.message == main.getString(R.string.video_add_url_not_found) }
        searchUrl(main, "${backend.url}watch?v=dQ-cooking-42")
        val spinner = main.shown<AppCompatSpinner>(R.id.categorySpinner)
        // Four entries are awaited; confirming while the first one is selected asks for a
        // category, as the next tap shows.
        waitFor("the categories") { spinner.isShown && spinner.adapter?.count == 4 }
        assertEquals(listOf("Bread without a mixer", "Kneading by hand, step by step."),
            listOf(R.id.nameText, R.id.descriptionText).map { main.shown<TextView>(it).text.toString() })
        main.tap(R.id.confirmButton)
        assertEquals(main.getString(R.string.video_add_category), latestDialog().message)
        spinner.setSelection(3)
        main.tap(R.id.confirmButton)
        waitFor("my videos") { main.title() == "My videos" }
        main.list(R.id.videosList, 3)
        // single fails if the add created no video or several videos for this external id.
        val created = backend.videos.single { it.externalId == "dQ-cooking-42" }
        assertEquals(listOf(1L, 3, 2), listOf(created.userId, created.categoryId.toLong(), created.languageId.toLong()))

        // Adding the same watch page again must be refused, because the server answers 409 while a
        // video that is not deleted has that external id.
        main.tap(R.id.addVideoButton)
        searchUrl(main, "${backend.url}watch?v=dQ-cooking-42")
        waitFor("the categories") { main.shown<Spinner>(R.id.categorySpinner).adapter?.count == 4 }
        main.shown<Spinner>(R.id.categorySpinner).setSelection(1)
        main.tap(R.id.confirmButton)
        waitFor("the conflict") { latestDialog().message == main.getString(R.string.video_add_conflict_error) }
        assertEquals(1, backend.videos.count { it.externalId == "dQ-cooking-42" })
    }

    @Test
    fun withoutCategoriesAddAndEditAskForOneInsteadOfSaving() {
        val main = myVideos()
        main.list(R.id.videosList, 2)
        // Every /category call now answers 500, so the spinner never gets any entries.
        backend.failingPaths += "/category"
        main.tap(R.id.addVideoButton)
        searchUrl(main, "${backend.url}watch?v=dQ-cooking-42")
        waitFor("the categories error") { latestDialogOrNull()?.message == main.getString(R.string.video_add_categories_error) }
        assertFalse(main.shown<View>(R.id.categoriesProgress).isShown)
        main.tap(R.id.confirmButton)
        assertEquals(main.getString(R.string.video_add_category), latestDialog().message)
        // Back returns to the list so that the edit path can be checked with the same failure.
        main.onBackPressed()
        main.list(R.id.videosList, 2).row(0).findViewById<View>(R.id.editButton).performClick().also { idle() }
        waitFor("the categories error") { latestDialog().message == main.getString(R.string.video_add_categories_error) && main.shown<View>(R.id.confirmButton).isEnabled }
        main.tap(R.id.confirmButton)
        assertEquals(main.getString(R.string.video_add_category), latestDialog().message)
        // Video 1 still has category 1, so the refused edit saved no change.
        assertEquals(1, backend.videos.first { it.id == 1L }.categoryId)
    }

    @Test
    fun editChecksTheNameAndCategoryThenSaves() {
        val main = myVideos()
        main.list(R.id.videosList, 2).row(0).findViewById<View>(R.id.editButton).performClick().also { idle() }
        val spinner = main.shown<Spinner>(R.id.categorySpinner)
        waitFor("the categories") { spinner.adapter?.count == 4 }
        // Editing opens with the video's current category already selected, here position 1.
        assertEquals(1, spinner.selectedItemPosition)
        val name = main.shown<TextView>(R.id.nameText)
        assertEquals("Morning guitar session", name.text.toString())
        // A two-letter name is refused before the category is checked.
        name.text = "ab"
        main.tap(R.id.confirmButton)
        assertEquals(main.getString(R.string.video_edit_invalid_name), latestDialog().message)
        name.text = "Guitar mornings"
        spinner.setSelection(0)
        main.tap(R.id.confirmButton)
        assertEquals(main.getString(R.string.video_add_category), latestDialog().message)
        spinner.setSelection(3)
        main.tap(R.id.confirmButton)
        waitFor("my videos") { main.title() == "My videos" }
        assertEquals(3, backend.videos.first { it.id == 1L }.categoryId)
        // The row's second text is the category name, which the server fills in from its category
        // list when the reloaded row arrives.
        waitFor("the edited row") { main.list(R.id.videosList, 2).rowTexts()[0][1] == "Cooking" }
    }

    @Test
    fun likersShowTheLastLikersVideosWithAnAdOrAMessage() {
        val main = myVideos()
        main.list(R.id.videosList, 2).row(0).findViewById<View>(R.id.subsButton).performClick().also { idle() }
        val likers = main.list(R.id.videosList, 4)
        // Of the four items, only the third has view type 1; the other three are video rows like
        // the one read next.
        assertEquals(listOf(0, 0, 1, 0), (0 until 4).map { likers.adapter!!.getItemViewType(it) })
        assertEquals(listOf("Speedrun practice", "Open"), likers.row(0).texts())
        main.onBackPressed()
        // The second video has no likers, so the screen shows a message instead of a list.
        main.list(R.id.videosList, 2).row(1).findViewById<View>(R.id.subsButton).performClick().also { idle() }
        waitFor("the empty message") { main.shown<TextView>(R.id.messageText).text == "No likers yet." && main.title() == "Likers" }
        main.onBackPressed()
        // When last-likers fails, the screen shows the load message and hides its progress.
        backend.failingPaths += "/videos/last-likers"
        main.list(R.id.videosList, 2).row(0).findViewById<View>(R.id.subsButton).performClick().also { idle() }
        waitFor("the load error") { main.shown<TextView>(R.id.messageText).text == "Fail to load data" && main.title() == "Likers" }
        assertFalse(main.shown<View>(R.id.loadingProgress).isShown)
    }
}
