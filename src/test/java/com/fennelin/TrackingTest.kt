/*
 * Reads each library's logs under its tag to check that screens and the login event reach
 * analytics and that a failed FAQ load reaches crash reports.
 */
package com.fennelin

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TrackingTest : AppTestCase() {

    @Test
    fun screensAndEventsGoToAnalyticsAndOnlyErrorAndDebugLogsToCrashReports() {
        val main = launchMain()
        signIn(main)
        assertTrue(logs("FirebaseAnalytics").containsAll(listOf("screen account (MainActivity)", "event login {method=Google}")))
        // With the server stopped, the FAQ load fails.
        backend.stop()
        main.tap(R.id.menu_faq)
        waitFor("the crash report") { logs("FirebaseCrashlytics").any { it.startsWith("Fail to get faq: ") } }
        assertTrue("screen faq (MainActivity)" in logs("FirebaseAnalytics"))
        assertFalse("Getting faq" in logs("FirebaseCrashlytics"))
    }
}
