/*
 * Checks the bottom navigation and the main screen around it: each tab's screen and title, the
 * sign-in gate on My videos and Discover, the options entries, the calls a signed-in start makes,
 * and sign-out on a 401.
 */
package com.fennelin

import android.content.DialogInterface
import android.view.View
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.fennelin.common.firebase.MyFirebaseMessagingService
import com.fennelin.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class NavigationTest : AppTestCase() {

    @Test
    fun eachTabLoadsItsScreenUnderTheBanner() {
        val main = launchMain()
        assertNotNull(main.findViewById<AdView>(R.id.bannerAd))
        main.tap(R.id.menu_faq)
        main.list(R.id.faqList, 3)
        assertEquals("FAQ", main.title())
        main.tap(R.id.menu_options)
        assertTrue(main.findViewById<View>(R.id.accountText).isShown)
        assertEquals("Options", main.title())
        main.tap(R.id.menu_home)
        main.list(R.id.mostLikedVideosList, 2)
        assertEquals("Home", main.title())
    }

    @Test
    fun myVideosAndDiscoverSendASignedOutUserToTheAccountScreen() {
        val main = launchMain()
        main.tap(R.id.menu_videos)
        assertEquals(main.getString(R.string.video_list_not_authenticated), latestDialog().message)
        // The negative answer leaves the user where they were, without opening My videos.
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertNull(main.findViewById<View>(R.id.videosList))
        main.tap(R.id.menu_discover)
        assertEquals(main.getString(R.string.video_discover_not_authenticated), latestDialog().message)
        // The positive answer opens the account screen and moves the bottom bar's selection to
        // Options.
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(main.findViewById<View>(R.id.signInButton).isShown)
        assertEquals(R.id.menu_options, main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId)
    }

    @Test
    fun optionsOpenAccountAndLanguage() {
        val main = launchMain()
        main.tap(R.id.menu_options)
        main.tap(R.id.accountText)
        assertEquals("Account", main.title())
        main.onBackPressed()
        // Back returns to the options, which has no sign-in button, so its absence shows that the
        // account screen is gone.
        waitFor("the options") { main.findViewById<View>(R.id.signInButton) == null }
        main.tap(R.id.languageText)
        main.list(R.id.languagesList, 8)
        assertEquals("Language", main.title())
    }

    @Test
    fun aSignedInStartSendsTheLastAccessAndTheDeviceToken() {
        // The device token arrives before sign-in, and it must still be sent once a user is signed
        // in.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("device-1")
        signIn(launchMain())
        val ana = backend.users.first { it.uid == "google-ana" }
        // The server's copy of the token is cleared, so only the next start can set it back,
        // together with the last access.
        ana.deviceToken = ""
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the last access") { ana.lastAccess > 0 && ana.deviceToken == "device-1" }
    }

    @Test
    fun anUnauthorizedAnswerSignsOutAndItsDialogOpensTheAccount() {
        val main = launchMain()
        signIn(main)
        // Without this user the server answers 401 to every authenticated call, because the token
        // no longer names a known user.
        backend.users.removeIf { it.uid == "google-ana" }
        main.tap(R.id.menu_videos)
        waitFor("the session dialog") { latestDialog().message == main.getString(R.string.session_expired) }
        // The 401 alone has already signed the user out, before the dialog is answered.
        assertNull(FirebaseAuth.getInstance().currentUser)
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(main.findViewById<View>(R.id.signInButton).isShown)
    }
}
