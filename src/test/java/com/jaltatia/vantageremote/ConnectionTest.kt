/*
 * Robolectric tests for the Connect screen: which typed addresses enable Connect, pairing with the
 * code the server issues, cancelling the confirm dialog, denied pairing and an unreachable
 * address. Server settings such as acceptDelayMs and denyPairing are set before launch to create
 * each case.
 */
package com.jaltatia.vantageremote

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog

class ConnectionTest : AppHarness() {

    @Test
    fun connectIsEnabledOnlyForValidAddresses() {
        launch()
        val input = view<TextInputEditText>(R.id.ipdAddr)
        // Valid inputs cover IPv4 with and without a port, full and compressed IPv6, bracketed
        // IPv6 with a port and localhost; invalid ones include an octet above 255, an empty or too
        // large port, and two :: runs.
        val valid = listOf("192.168.1.20", "192.168.1.20:1389", "fe80::1", "2001:db8::8:800:200c:417a", "[::1]:1389", "localhost", "::1")
        val invalid = listOf("", "256.1.1.1", "1.2.3", "1.2.3.4:", "1.2.3.4:70000", "[::1]:", "1:2:3", "phone", "::1::2")
        for (address in valid + invalid) {
            input.setText(address)
            Thread.sleep(50)
            // Each address gets its own wait, since the button state may update after setText
            // returns.
            waitFor("state for $address") { view<Button>(R.id.connectButton).isEnabled == address in valid }
        }
        // Typed asterisks are turned into dots, so 10*0*0*7 becomes 10.0.0.7.
        input.setText("10*0*0*7")
        assertEquals("10.0.0.7", input.text.toString())
    }

    @Test
    fun pairingShowsTheServersCodeThenTheButtons() {
        // The delayed accept keeps the pairing code on screen long enough to be read.
        server.acceptDelayMs = 1000
        launch()
        connectTo(serverAddress)
        waitFor("code") { server.lastCode != null && shows(server.lastCode!!) }
        assertEquals(server.lastCode, view<TextView>(R.id.digitCode).text.toString())
        assertTrue(shows(activity.getString(R.string.label_connection_header)))
        waitFor("buttons") { shows("Send All Calls") }
        // Choosing Remember stores remember_device and the connected address.
        assertTrue(prefs.getBoolean("remember_device", false))
        assertEquals(serverAddress, prefs.getString("connected_device_address", ""))
    }

    @Test
    fun cancelOfTheConfirmDialogDisconnects() {
        server.acceptDelayMs = 3000
        launch()
        connectTo(serverAddress)
        waitFor("confirm dialog") { shows(activity.getString(R.string.label_connection_header)) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        // Waiting past the 3000 ms accept delay shows that a late accept no longer opens the
        // buttons.
        Thread.sleep(4000)
        idle()
        assertFalse(shows("Send All Calls"))
        assertTrue(view<View>(R.id.connectButton).isShown)
    }

    @Test
    fun deniedPairingShowsDenied() {
        server.denyPairing = true
        launch()
        connectTo(serverAddress, remember = false)
        waitFor("denied") { shows(activity.getString(R.string.connection_denied_message)) }
        assertFalse(shows("Send All Calls"))
    }

    @Test
    fun unreachableAddressShowsNotReachable() {
        // The port is read before stopping, so nothing listens on it when the app connects.
        val port = server.localPort
        server.stop()
        launch()
        connectTo("127.0.0.1:$port")
        waitFor("not reachable") { shows(activity.getString(R.string.phone_not_reachable)) }
        // The progress bar is hidden again after the failure.
        assertFalse(view<View>(R.id.linearIndeterminateBar).isShown)
    }
}
