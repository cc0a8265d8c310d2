/*
 * Tests remembered and paired devices: reconnecting after a fresh process without a new code,
 * connecting to or forgetting an entry in the paired list, and how Disconnect differs from Forget.
 * Pairings are read from the connection_secret preference, a JSON object keyed by address.
 */
package com.jaltatia.vantageremote

import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PairedDevicesTest : AppHarness() {

    private val pairings get() = prefs.getString("connection_secret", "")!!

    @Test
    fun rememberedDeviceReconnectsOnNewStartWithoutCode() {
        connectAndShowButtons()
        // Tearing down the activity and calling newProcess() leave only the preferences behind, as
        // after a restart.
        controller.pause().stop().destroy()
        newProcess()
        server.lastCode = null
        connectAndShowButtonsOnStart()
        assertNull(server.lastCode)
    }

    private fun connectAndShowButtonsOnStart() {
        launch()
        waitFor("buttons") { shows("Send All Calls") }
    }

    @Test
    fun pairedDeviceCanBeConnectedAndForgotten() {
        // An address that starts with this one, listed first
        prefs.edit().putString("connection_secret", "{\"127.0.0.171:1389\":[1,2]}").apply()
        // One time use, so the device is connected without being remembered.
        connectAndShowButtons(remember = false)
        shadowOf(activity).clickMenuItem(R.id.action_disconnect)
        idle()
        click(R.id.pairedDevicesButton)
        waitFor("paired list") { shows(serverAddress) }
        clickText(serverAddress)
        assertTrue(shows(activity.getString(R.string.paired_device_title)))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("buttons") { shows("Send All Calls") }

        shadowOf(activity).clickMenuItem(R.id.action_disconnect)
        idle()
        click(R.id.pairedDevicesButton)
        clickText(serverAddress)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertFalse(pairings.contains(serverAddress))
        assertTrue(pairings.contains("127.0.0.171:1389"))
    }

    @Test
    fun disconnectAndForgetReturnToConnectAndForgetNeedsANewCode() {
        connectAndShowButtons()
        val firstCode = server.lastCode
        shadowOf(activity).clickMenuItem(R.id.action_disconnect)
        idle()
        assertTrue(view<View>(R.id.connectButton).isShown)
        // Disconnect clears remember_device but keeps the pairing.
        assertFalse(prefs.getBoolean("remember_device", true))
        assertTrue(pairings.contains(serverAddress))

        connectTo(serverAddress)
        waitFor("buttons") { shows("Send All Calls") }
        // Reconnecting with the kept pairing issues no new code, so lastCode is still the first
        // one.
        assertEquals(firstCode, server.lastCode)
        shadowOf(activity).clickMenuItem(R.id.action_forget)
        idle()
        assertTrue(view<View>(R.id.connectButton).isShown)
        // Forget removes the pairing, so the next connect has to pair again and gets a different
        // code.
        assertFalse(pairings.contains("127.0.0.1"))

        connectTo(serverAddress)
        waitFor("buttons") { shows("Send All Calls") }
        assertNotEquals(firstCode, server.lastCode)
    }
}
