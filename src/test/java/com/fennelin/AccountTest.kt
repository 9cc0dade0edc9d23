/*
 * Drives sign-in, sign-out and device-token handling through the real screens under Robolectric
 * against the test backend. It then checks the backend's stored users, the app's preferences, the
 * Session, FirebaseAuth and the log output.
 */
package com.fennelin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import com.fennelin.common.firebase.MyFirebaseMessagingService
import com.fennelin.data.local.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTestCase() {

    /**
     * Reads the device token straight from the app's preference file, to see what was saved before
     * any login.
     */
    private fun storedToken() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.fennelin.pref_file", Context.MODE_PRIVATE).getString("pref_token", null)

    @Test
    fun signInStoresTheUserSendsTheTokenAndShowsTheAccount() {
        // The token arrives before launch, so the test checks that the later login carries it to
        // the backend.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("device-1")
        val main = launchMain()
        signIn(main, "google-dora", "Dora Melo")
        val dora = backend.users.single { it.uid == "google-dora" }
        assertEquals("Dora Melo", dora.name)
        assertEquals("device-1", dora.deviceToken)
        assertTrue("subscribed to news_en" in logs("FirebaseMessaging"))
        // The account card's texts are read from userText's parent in layout order: name, email,
        // then the sign-out label.
        assertEquals(listOf("Dora Melo", "google-dora@example.com", "Sign out"), main.findViewById<View>(R.id.userText).parent.let { (it as View).texts() })
    }

    @Test
    fun aCancelledSignInChangesNothing() {
        val main = launchMain()
        main.tap(R.id.menu_options)
        main.tap(R.id.accountText)
        main.tap(R.id.signInButton)
        val chooser = shadowOf(main).nextStartedActivityForResult
        // Answering the chooser with RESULT_CANCELED acts as if the user backed out of account
        // selection.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, Intent())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(main.findViewById<View>(R.id.signInButton).isShown)
        // The backend starts with three users, so an unchanged count shows that nothing was
        // registered.
        assertEquals(3, backend.users.size)
    }

    @Test
    fun signOutShowsTheSignedOutLayout() {
        val main = launchMain()
        signIn(main)
        main.tap(R.id.signOutButton)
        waitFor("the signed-out layout") { main.findViewById<View>(R.id.signInButton).isShown }
        assertFalse(main.findViewById<TextView>(R.id.userText).isShown)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // After sign-out the token is empty, the same as before any login.
        assertEquals("", GlobalContext.get().get<Session>().authToken)
    }

    @Test
    fun aRefusedLoginShowsTheSignInError() {
        // From here on, requests to /login are refused.
        backend.failingPaths += "/login"
        val main = launchMain()
        // signedIn = false skips the wait for the sign-out button, which would never appear.
        signIn(main, signedIn = false)
        waitFor("the sign-in error") { main.getString(R.string.account_login_error) in main.window.decorView.texts() }
    }

    @Test
    fun aNewTokenThatTheBackendRefusesIsOnlyLogged() {
        signIn(launchMain())
        // The login has already succeeded, so only the later /user calls fail.
        backend.failingPaths += "/user"
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("device-2")
        // The refusal shows up only under the FirebaseCrashlytics log tag, not on screen.
        waitFor("the logged failure") { logs("FirebaseCrashlytics").any { it.startsWith("Fail to save token") } }
    }

    @Test
    fun aNewTokenWaitsForTheLoginThenGoesStraightToTheBackend() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onNewToken("device-1")
        waitFor("the stored token") { storedToken() == "device-1" }
        // No backend user has a token yet, because the token was only stored locally.
        assertTrue(backend.users.all { it.deviceToken == "" })
        signIn(launchMain())
        val ana = backend.users.first { it.uid == "google-ana" }
        assertEquals("device-1", ana.deviceToken)
        // Once signed in, a new token reaches the backend without another login.
        service.onNewToken("device-2")
        waitFor("the new token") { ana.deviceToken == "device-2" }
    }

    @Test
    fun aReceivedMessageIsLogged() {
        launchMain()
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage("push-server", "Hello"))
        // Only the last two entries are compared, so earlier entries under that tag do not matter.
        assertEquals(listOf("Message received from push-server", "Message Notification Body: Hello"), logs("FirebaseCrashlytics").takeLast(2))
    }
}
