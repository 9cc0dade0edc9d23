/*
 * Launches the app from its launcher intent and prints the first screen's texts before moving on.
 * It then waits for the most-liked list to fill and prints the main screen row by row.
 */
package com.fennelin

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test

/**
 * The app's start (see the README): the backend stand-in, then the launcher activity under
 * Robolectric, on to the main screen, printing what each screen shows.
 */
class AppStart : AppTestCase() {

    @Test
    fun start() {
        println("Backend stand-in at ${backend.url}")
        val main = launchMain { splash -> show(splash) }
        val list = main.findViewById<RecyclerView>(R.id.mostLikedVideosList)
        // childCount > 0 waits for rows that are laid out, not just a list that is visible but
        // empty.
        waitFor("the most liked videos") { list.isShown && list.childCount > 0 }
        show(main)
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}: ${activity.window.decorView.texts()}")
        (activity.findViewById<RecyclerView?>(R.id.mostLikedVideosList))?.let { list ->
            for (row in 0 until list.childCount) println("   row ${row + 1}: ${list.getChildAt(row).texts()}")
        }
    }
}
