/*
 * Tests the keep-alive path: while pings go unanswered the app reports the phone as not reachable
 * and disables the buttons until pongs return, and after a server restart it reconnects without a
 * new pairing code.
 */
package com.jaltatia.vantageremote

import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class KeepAliveTest : AppHarness() {

    private fun buttonEnabled(label: String) = card(label).isEnabled

    @Test
    fun unansweredPingsDisableTheButtonsUntilPongComesBack() {
        server.answerPings = false
        connectAndShowButtons()
        waitFor("enabled") { buttonEnabled("Send All Calls") }
        waitFor("not reachable", 40000) { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.phone_not_reachable) }
        waitFor("disabled") { !buttonEnabled("Send All Calls") }
        server.answerPings = true
        waitFor("enabled again", 20000) { buttonEnabled("Send All Calls") }
    }

    @Test
    fun brokenConnectionReconnectsWithoutANewCode() {
        connectAndShowButtons()
        // Clearing lastCode lets the final check show that no new code was issued.
        server.lastCode = null
        server.stop()
        server.start()
        waitFor("reconnected", 50000) { shows(activity.getString(R.string.connection_success_message)) }
        waitFor("buttons") { shows("Send All Calls") && buttonEnabled("Send All Calls") }
        assertNull(server.lastCode)
    }
}
