/*
 * Checks the home screen's most-liked list and the FAQ screen against the backend. It covers
 * opening a row on YouTube, where native ad rows go, empty and failed loads, FAQ numbering and
 * expanding answers.
 */
package com.fennelin

import android.widget.TextView
import com.fennelin.stubs.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTestCase() {

    @Test
    fun aRowOpensItsVideoOnYoutube() {
        val list = launchMain().list(R.id.mostLikedVideosList, 2)
        list.row(1).findViewById<TextView>(R.id.openButton).performClick()
        assertEquals("https://www.youtube.com/watch?v=bruno-speedrun", lastStartedUrl())
    }

    @Test
    fun nativeAdsFollowTheSecondRowThenEveryFifth() {
        // Six more videos, each liked once, join the two seeded ones, so eight videos plus two ad
        // rows give ten items.
        for (id in 10L..15L) {
            backend.videos.add(BackendStub.Video(id, 3, 1, 2, "Extra $id", "extra-$id"))
            backend.likes.add(BackendStub.Like(1, id, System.currentTimeMillis()))
        }
        val list = launchMain().list(R.id.mostLikedVideosList, 10)
        // View type 1 marks an ad row; with ten items the ads sit at positions 2 and 7, after the
        // second row and then five rows later.
        val ads = (0 until 10).filter { list.adapter!!.getItemViewType(it) == 1 }
        assertEquals(listOf(2, 7), ads)
    }

    @Test
    fun noLikesShowNoDataAndAFailureShowsFailToLoad() {
        // With no likes there is nothing most-liked to list.
        backend.likes.clear()
        val main = launchMain()
        val message = main.findViewById<TextView>(R.id.mostLikedVideosMessageText)
        waitFor("no data") { message.isShown && message.text == "No data" }
        main.tap(R.id.menu_faq)
        // With the backend stopped, returning home reloads the list and the request fails.
        backend.stop()
        main.tap(R.id.menu_home)
        waitFor("fail to load") { main.findViewById<TextView>(R.id.mostLikedVideosMessageText).text == "Fail to load data" }
    }

    @Test
    fun faqRowsAreNumberedAndTapTogglesTheAnswer() {
        val main = launchMain()
        main.tap(R.id.menu_faq)
        val list = main.list(R.id.faqList, 3)
        // Numbering is 1-based, and a row starts with its answer hidden.
        assertEquals(listOf("1. How do I get likes?"), list.row(0).texts())
        list.row(0).performClick()
        assertEquals(listOf("1. How do I get likes?", "Add your video in My videos.\nOther users will find it in Discover."), list.row(0).texts())
        list.row(0).performClick()
        assertEquals(1, list.row(0).texts().size)
        // The first row's holder is left expanded, then rebound to position 1, to check that a
        // reused holder comes back collapsed.
        val recycled = list.getChildViewHolder(list.row(0)).apply { itemView.performClick() }
        list.adapter!!.bindViewHolder(recycled, 1)
        assertEquals(listOf("2. How do I like a video?"), recycled.itemView.texts())
    }

    @Test
    fun faqFailureShowsAToast() {
        val main = launchMain()
        // The backend is stopped before the FAQ screen opens, so its first load fails.
        backend.stop()
        main.tap(R.id.menu_faq)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Fail to load data" }
    }
}
