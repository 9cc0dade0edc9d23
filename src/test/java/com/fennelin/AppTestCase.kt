/*
 * Base for the UI tests. Before each test it starts the backend, points the API URL property at it
 * and signs out of FirebaseAuth. After each test it stops Koin, removes Timber trees, stops the
 * backend and clears the property. Tests start with launchMain, act through tap, signIn and
 * answerDialog, and read results with texts, list, logs and the dialog helpers. waitFor advances
 * Robolectric's main looper while background threads run, so work posted back to the main thread
 * gets delivered.
 */
package com.fennelin

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import com.google.firebase.auth.FirebaseAuth
import com.fennelin.stubs.BackendStub
import com.fennelin.view.main.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber
import java.time.Duration

/**
 * Starts the app as a user does, from the launcher intent, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestCase {

    lateinit var backend: BackendStub

    /** The main screen's controller, which holds the new activity once it is recreated. */
    lateinit var mainController: ActivityController<MainActivity>

    @Before
    fun startBackend() {
        backend = BackendStub.start()
        // Set before launch because ServiceCreator reads it whenever it builds a service; a
        // service built earlier keeps the URL it had.
        System.setProperty("fennelin.api.url", backend.url)
        // Without this, a user signed in during an earlier test would still be signed in here.
        FirebaseAuth.getInstance().signOut()
    }

    @After
    fun stopApp() {
        // Stopping Koin lets the next test's application start it again; starting while one is
        // already running fails.
        stopKoin()
        // Trees planted during this test would otherwise carry over and log every message again in
        // the next one.
        Timber.uprootAll()
        backend.stop()
        System.clearProperty("fennelin.api.url")
    }

    /**
     * Runs only the tasks that are due now, without moving the looper's clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper, letting its clock move on, until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // A 20-second wall-clock limit, separate from the looper's own clock.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // Moves the looper clock on by 50 ms and runs what is due, so delayed posts fire too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            // The short real sleep gives background threads, such as network calls, time to
            // progress between checks.
            Thread.sleep(10)
        }
    }

    /** The activity that the manifest's launcher intent names, created and shown. */
    fun launch(): Activity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    /** Follows the launcher activity to the main screen and shows it. */
    fun launchMain(beforeMain: (splash: Activity) -> Unit = {}): MainActivity {
        val splash = launch()
        var next: Intent? = null
        // The first screen must start the next activity by itself; that intent is captured so
        // MainActivity is built with the same extras.
        waitFor("the main screen") { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        beforeMain(splash)
        mainController = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        return mainController.get()
    }

    fun MainActivity.title() = supportActionBar!!.title.toString()

    fun MainActivity.list(id: Int, rows: Int): RecyclerView {
        var list: RecyclerView? = null
        waitFor("$rows rows") {
            list = top().findViewById(id)
            // The list is looked up on the top screen on every check, because the top screen can
            // change; it must be shown, hold exactly the expected item count and have at least one
            // row laid out.
            list?.isShown == true && list!!.adapter!!.itemCount == rows && list!!.childCount > 0
        }
        return list!!
    }

    /**
     * Throws when that position is not laid out.
     */
    fun RecyclerView.row(position: Int): View = layoutManager!!.findViewByPosition(position)!!

    fun RecyclerView.rowTexts(): List<List<String>> = (0 until childCount).map { getChildAt(it).texts() }

    fun lastStartedUrl() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.dataString

    fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** The view of the screen on top in frameContainer. */
    fun MainActivity.top(): View = findViewById<ViewGroup>(R.id.frameContainer).let { it.getChildAt(it.childCount - 1) }

    fun <T : View> MainActivity.shown(id: Int): T = top().findViewById(id)

    fun Activity.tap(id: Int) {
        // Screens stacked below stay in the view tree and can hold views with the same id, so
        // MainActivity searches its top screen first.
        val view = (this as? MainActivity)?.top()?.findViewById(id) ?: findViewById<View>(id)
        // Only shown views are clicked, so a test cannot reach a control that a user could not.
        check(view.isShown) { "${resources.getResourceEntryName(id)} is not shown" }
        view.performClick()
        // Runs what the click posted before the next step.
        idle()
    }

    /** Answers the Google account chooser that the Account screen's sign-in button opens. */
    fun signIn(main: MainActivity, uid: String = "google-ana", name: String = "Ana Lima", signedIn: Boolean = true) {
        main.tap(R.id.menu_options)
        main.tap(R.id.accountText)
        main.tap(R.id.signInButton)
        val chooser = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent()
            .putExtra("id", uid).putExtra("displayName", name).putExtra("email", "$uid@example.com"))
        // With signedIn false the login is expected to fail, so there is no wait.
        if (signedIn) waitFor("the signed-in account") { main.findViewById<View>(R.id.signOutButton).isShown }
    }

    /** Texts of the shown text views under a view, in layout order. */
    fun View.texts(): List<String> = when {
        // A hidden view drops its whole subtree.
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString())
        // Children are visited in index order, which gives layout order.
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    fun latestDialogOrNull(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /**
     * Throws NullPointerException when no AlertDialog has been shown.
     */
    fun latestDialog(): AlertDialog = latestDialogOrNull()!!

    /** Taps a button of the latest dialog. */
    fun answerDialog(which: Int) {
        latestDialog().getButton(which).performClick()
        idle()
    }

    val Dialog.message: String
        get() = findViewById<TextView>(android.R.id.message)!!.text.toString()
}
