/*
 * Base class for the app's Robolectric tests. Before each test it starts a ButtonServer, built
 * with port 0, and marks the EULA accepted; after each test it resets the client singleton and
 * stops the server. Tests start MainActivity through launch() or connectAndShowButtons(), drive it
 * with click, clickText and connectTo, and poll with waitFor, which advances the main looper
 * between checks so that posted work runs. texts() walks the activity window, the latest dialog
 * and each dialog fragment's window, so assertions see only what is visible on screen.
 */
package com.jaltatia.vantageremote

import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import com.jaltatia.vantageremote.data.remote.ButtonClient
import com.jaltatia.vantageremote.di.AppModule
import com.jaltatia.vantageremote.di.DaggerAppComponent
import com.jaltatia.vantageremote.view.ui.MainActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import stubs.ButtonServer

/** Runs the app under Robolectric against the stand-in button server from stubs/. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
abstract class AppHarness {
    lateinit var server: ButtonServer
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    /**
     * Read again on each access; these are the same default preferences the app's DataModule
     * provides, so tests can seed and inspect app settings.
     */
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun startServer() {
        // The server's real port is read back through localPort, as in serverAddress.
        server = ButtonServer(0).start()
        // With the EULA marked accepted, launch() goes past the agreement; tests that need the
        // agreement set this key back to false.
        prefs.edit().putBoolean("eula_accepted", true).apply()
    }

    @After
    fun stopAll() {
        // The client is reset while the server is still up, so no connection from this test
        // carries into the next one.
        newProcess()
        server.stop()
    }

    /** The client is a process-wide singleton: a new process (and each test) starts with a new one */
    fun newProcess() {
        ButtonClient.getInstance()?.stop()
        // Clears the private static mInstance by reflection, so the old client is no longer
        // reachable through that field.
        ButtonClient::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // A fresh component gives the next activity new singletons, as after a real process
        // restart.
        VantageRemoteApplication.appComponent = DaggerAppComponent.builder().appModule(AppModule(RuntimeEnvironment.getApplication())).build()
    }

    fun launch(): MainActivity {
        // setup() drives create, start, resume and visible, and idle() then runs the work those
        // steps posted.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return activity
    }

    fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Polls about every 20 ms. Each round first advances the main looper by 20 ms so posted and
     * delayed tasks run, then sleeps so that background threads can progress. On timeout the
     * failure message lists the visible texts; with the default 15000 ms it gives up after about
     * 15 s.
     */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (condition()) return
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what; screen: ${texts()}")
            Thread.sleep(20)
        }
    }

    /**
     * T is whatever the caller names, so a wrong view type only fails where the result is used.
     */
    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** Every text shown in the activity and its dialogs */
    fun texts(): List<String> = shownTextViews().map { it.text.toString() }

    private fun shownTextViews(): List<TextView> = roots().flatMap { collect(it) }

    /**
     * The roots are the activity window, the most recent dialog and each dialog fragment's window;
     * listOfNotNull drops a dialog that is missing.
     */
    private fun roots(): List<View> = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.window?.decorView) +
        allFragments(activity.supportFragmentManager).filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }

    /**
     * A hidden view is pruned together with its whole subtree, so texts in hidden pages or layouts
     * never count as shown.
     */
    private fun collect(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
        view is TextView -> listOf(view)
        else -> emptyList()
    }

    /**
     * Matches on a substring, so shows("Forward busy") is also true for the label Forward busy
     * "B".
     */
    fun shows(text: String) = texts().any { it.contains(text) }

    /**
     * Depth-first: each fragment is followed by every fragment in its child manager.
     */
    private fun allFragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    /** A view of a shown dialog fragment */
    fun <T : View> dialogView(tag: String, id: Int): T =
        allFragments(activity.supportFragmentManager).first { it.tag == tag && it.isAdded }.requireView().findViewById(id)

    /** Clicks the clickable view that holds the shown text */
    fun clickText(text: String) {
        // first throws when no shown text equals the given text exactly.
        var target: View? = shownTextViews().first { it.text.toString() == text }
        // Walks up from the text view to the nearest clickable ancestor, because the click handler
        // may sit on a row rather than on its label.
        while (target != null && !target.isClickable) target = target.parent as? View
        // The !! throws if no ancestor is clickable.
        target!!.performClick()
        idle()
    }

    /** Types the address on the Connect screen and picks Remember or One time in the remember dialog */
    fun connectTo(address: String, remember: Boolean = true) {
        view<TextInputEditText>(R.id.ipdAddr).setText(address)
        // Connect only becomes enabled once the typed address is accepted, which may happen after
        // setText returns.
        waitFor("Connect enabled") { view<View>(R.id.connectButton).isEnabled }
        click(R.id.connectButton)
        // The remember dialog is found by its tag, and the flag picks its Remember or One time
        // button.
        dialogView<View>("dialog_remember", if (remember) R.id.rememberIpAddress else R.id.oneTimeUse).performClick()
        idle()
    }

    /** The card of the button with this label */
    fun card(label: String): View {
        val found = ArrayList<View>()
        // findViewsWithText matches by substring and ignores case, so card("Send All Calls") also
        // finds a label written "Send all calls".
        activity.window.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
        // Takes the first visible match, which skips copies of the label on pages that are not
        // shown.
        var card: View? = found.first { it.isShown }
        // Climbs parents until it reaches the card layout; for a label outside any card the walk
        // fails.
        while (card!!.id != R.id.cardViewLayout) card = card.parent as View
        return card
    }

    val serverAddress get() = "127.0.0.1:${server.localPort}"

    /** Connects and waits for the buttons screen with the server's buttons */
    fun connectAndShowButtons(remember: Boolean = true) {
        launch()
        connectTo(serverAddress, remember)
        // Reception is one of the server's button labels, so seeing it shows that the button list
        // has arrived.
        waitFor("buttons") { shows("Reception") }
    }
}
