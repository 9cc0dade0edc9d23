/*
 * Checks that the marked language follows the choice: picking the first row saves Portuguese,
 * recreates MainActivity in that locale and returns to the options.
 */
package com.fennelin

import android.graphics.drawable.ColorDrawable
import android.view.View
import com.fennelin.view.main.MainActivity
import com.fennelin.view.options.OptionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LanguageTest : AppTestCase() {

    private fun highlighted(main: MainActivity): List<String> {
        val list = main.list(R.id.languagesList, 8)
        // Keeps rows whose background is a ColorDrawable of exactly 0xFFEEEEEE and flattens their
        // texts; any other background fails the safe cast, so that row drops out.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { (it.background as? ColorDrawable)?.color == 0xFFEEEEEE.toInt() }.flatMap { it.texts() }
    }

    @Test
    fun choosingALanguageSavesItAndRecreatesTheScreenInIt() {
        var main = launchMain()
        main.tap(R.id.menu_options)
        main.tap(R.id.languageText)
        assertEquals(listOf("English"), highlighted(main))
        main.list(R.id.languagesList, 8).row(0).performClick()
        // Recreation builds a new activity, so the old reference is stale until it is swapped on
        // the next line.
        waitFor("the recreated activity") { mainController.get() !== main }
        main = mainController.get()
        waitFor("the options") { main.supportFragmentManager.findFragmentById(R.id.frameContainer) is OptionsFragment }
        assertEquals("pt", main.resources.configuration.locales[0].language)
        main.tap(R.id.languageText)
        assertEquals(listOf("Português"), highlighted(main))
        assertTrue(main.findViewById<View>(R.id.languagesList).isShown)
    }
}
