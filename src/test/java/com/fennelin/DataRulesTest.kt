/*
 * Checks data-layer rules outside the UI: the preference operators for each type and for null, and
 * the choice between the stored language and the device locale. It also checks the Session token
 * built from a saved user and reading watch-page meta tags with YoutubeRemoteSource against the
 * test backend. Objects are taken from the Koin container that the application under test started.
 */
package com.fennelin

import com.fennelin.data.common.extensions.get
import com.fennelin.data.common.extensions.set
import com.fennelin.data.local.PreferencesHelper
import com.fennelin.data.local.Session
import com.fennelin.data.local.source.GeneralLocalSource
import com.fennelin.data.local.source.UserLocalSource
import com.fennelin.data.remote.source.youtube.YoutubeRemoteSource
import com.fennelin.domain.entities.Language
import com.fennelin.domain.entities.User
import com.fennelin.domain.entities.YoutubeVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import java.util.Locale

class DataRulesTest : AppTestCase() {

    /**
     * Resolves the requested type from the global Koin context.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    @Test
    fun preferencesKeepEachTypeAndNullRemovesTheKey() {
        val preferences = PreferencesHelper(RuntimeEnvironment.getApplication()).sharedPref
        preferences["s"] = "text"
        preferences["i"] = 3
        preferences["b"] = true
        preferences["f"] = 1.5f
        preferences["l"] = 9L
        assertEquals(listOf<Any>("text", 3, true, 1.5f, 9L),
            listOf(preferences["s", ""], preferences["i", 0], preferences["b", false], preferences["f", 0f], preferences["l", 0L]))
        preferences["s"] = null
        // The key is removed, not stored as null.
        assertFalse(preferences.contains("s"))
        assertEquals("none", preferences["missing", "none"])
    }

    @Test(expected = UnsupportedOperationException::class)
    fun preferencesRefuseOtherTypes() {
        // 1.0 is a Double, which the setter has no branch for.
        PreferencesHelper(RuntimeEnvironment.getApplication()).sharedPref["d"] = 1.0
    }

    @Test
    fun theStoredLanguageWinsOverTheDeviceOneWhichFallsBackToEnglish() {
        val source = koin<GeneralLocalSource>()
        // The device locale is kept so the finally block can restore it for later tests.
        val device = Locale.getDefault()
        try {
            Locale.setDefault(Locale("de"))
            // With nothing stored, de is taken from the device, while ja falls back to en.
            assertEquals("de", source.getLanguage().blockingGet().prefix)
            Locale.setDefault(Locale("ja"))
            assertEquals("en", source.getLanguage().blockingGet().prefix)
            // Once saved, the language takes precedence over the device locale.
            source.saveLanguage(Language(5, "tr"))
            assertEquals("tr", source.getLanguage().blockingGet().prefix)
        } finally {
            Locale.setDefault(device)
        }
    }

    @Test
    fun theSessionTokenJoinsTheUserIdAndUid() {
        val session = koin<Session>()
        // Before any user is saved, the token is empty and the id is 0.
        assertEquals("" to 0L, session.authToken to session.userId)
        koin<UserLocalSource>().saveUser(User(4, "uid-4", "Eva", "e@example.com", ""))
        // The token joins the user id and uid with a bar: id 4 and uid-4 give 4|uid-4.
        assertEquals("4|uid-4" to 4L, session.authToken to session.userId)
    }

    @Test
    fun aWatchPageIsReadFromItsMetaTagsAndAMissingOneFails() {
        val source = YoutubeRemoteSource()
        assertEquals(YoutubeVideo("dQ-chess-07", "Chess openings", "Three openings for beginners.", ""),
            source.getVideoInfo("${backend.url}watch?v=dQ-chess-07").blockingGet())
        // The error's exact class is compared, so a subclass of Exception would not pass.
        assertEquals(Exception::class.java, source.getVideoInfo("${backend.url}watch?v=none").test().errors().single().javaClass)
    }
}
