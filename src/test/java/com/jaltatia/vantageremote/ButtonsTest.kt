/*
 * Robolectric tests for the buttons screen, run against ButtonServer: labels, LEDs and presence on
 * the cards, presses that send requests or open extension dialogs, the forwarding dialogs, the
 * ringback list, locking and the switch icon. Each test edits server.buttons or pushes events
 * through the server, then waits until the app's cards or the server's recorded state match. The
 * helpers find a card by its label, read which drawable its LED was created from, and fill in the
 * extension dialog.
 */
package com.jaltatia.vantageremote

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.jaltatia.vantageremote.model.FeatureTypeCsdk
import com.jaltatia.vantageremote.model.LedIndicatorState
import com.jaltatia.vantageremote.view.custom.CustomViewPager
import com.jaltatia.vantageremote.viewModel.FeatureButtonsViewModel
import com.jaltatia.vantageremote.view.ui.IPOCallForwardingDialog
import com.jaltatia.vantageremote.view.ui.RingbackDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ButtonsTest : AppHarness() {

    /**
     * Reads the resource ID that the LED drawable was created from, through Robolectric's shadow,
     * so tests compare against ic_led_indicator_* IDs rather than pixels.
     */
    private fun led(label: String) = shadowOf(card(label).findViewById<ImageView>(R.id.buttonLed).drawable).createdFromResId

    /**
     * Throws if the server has no button with that id.
     */
    private fun serverButton(id: Int) = server.buttons.first { it.id == id }

    private fun press(label: String) {
        card(label).performClick()
        idle()
    }

    /** Types into the shown extension dialog and sends it */
    private fun sendExtension(text: String) {
        // Both views are looked up in the fragment tagged dialog_extension, so that dialog must
        // already be shown.
        dialogView<TextInputEditText>("dialog_extension", R.id.extension).setText(text)
        dialogView<View>("dialog_extension", R.id.sendButtonRequest).performClick()
        idle()
    }

    @Test
    fun buttonsAreShownInPagesWithLabelsStatusAndUser() {
        // Button 1's label is emptied before connecting; the screen must still show "Send all
        // calls" and never "Unset".
        serverButton(1).mFeatureLabel = ""
        connectAndShowButtons()
        // The user name and extension are waited for separately, since they need not be set when
        // the buttons appear.
        waitFor("user") { view<TextView>(R.id.userTxt).text == "Alex Morgan" && view<TextView>(R.id.extensionTxt).text == "201" }
        assertTrue(shows("Send all calls"))
        assertFalse(shows("Unset"))
        // Two pages, with one dot each, hold the server's buttons at this test's screen size.
        assertEquals(2, view<TabLayout>(R.id.pagerDots).tabCount)
        assertEquals(2, view<CustomViewPager>(R.id.pager).adapter!!.count)
        assertEquals(R.drawable.ic_led_indicator_green, led("Busy 302"))
        assertEquals(R.drawable.ic_led_indicator_red, led("Reception"))
        assertEquals(R.drawable.ic_led_indicator_undefined, led("Bridge 210"))
        assertTrue(shows("Available"))
        assertEquals(activity.getColor(R.color.presence_yellow), card("Busy 302").findViewById<TextView>(R.id.buttonInfo).currentTextColor)
        assertTrue(card("Reception").isEnabled)
    }

    @Test
    fun pressesSendTheButtonAndServerUpdatesChangeIt() {
        connectAndShowButtons()
        // The LED is polled because it need not change within the click's single idle pass.
        press("Send All Calls")
        waitFor("led on") { led("Send All Calls") == R.drawable.ic_led_indicator_green }

        press("Team lead")
        // Team lead asks for an extension first, so the press opens the extension prompt instead
        // of finishing right away.
        assertTrue(shows(activity.getString(R.string.additional_data_extension)))
        sendExtension("333")
        // Success is read on the server: button 4's destination becomes the typed extension.
        waitFor("destination") { serverButton(4).mDestination == "333" }

        press("Hunt group")
        sendExtension("7")
        // The hunt group number reaches the server as an Int, so the typed "7" becomes 7.
        waitFor("hunt group number") { serverButton(8).huntGroupNumber == 7 }

        press("Bridge 210")
        sendExtension("220")
        waitFor("bridge line destination") { serverButton(2).mDestination == "220" }

        // Edits server button 10 in place and pushes it alone as a multiple-button update; the
        // quoted label checks that the quotes reach the screen unchanged.
        val alerting = serverButton(10).apply { mFeatureLabel = "Forward busy \"B\""; mLedIndicatorState = LedIndicatorState.ALERTING }
        server.pushMultiple(listOf(alerting))
        waitFor("multiple") { shows("Forward busy \"B\"") && led("Forward busy") == R.drawable.ic_led_indicator_alerting }
        // An animation attached to the blinking container marks the alerting LED.
        assertNotNull(card("Forward busy").findViewById<View>(R.id.activeLedBlinkingContainer).animation)
        // Counting the received messages first lets the wait below show that a new request reached
        // the server.
        val before = server.received.size
        press("Forward busy")
        // Pressing an alerting feature shows the disabling toast at once, before the LED turns
        // red.
        assertEquals(activity.getString(R.string.disabling_feature), ShadowToast.getTextOfLatestToast())
        waitFor("disabled") { led("Forward busy") == R.drawable.ic_led_indicator_red && server.received.size > before }
    }

    @Test
    fun enhancedCallForwardingSwitchesAllThreeAndEditsOnLongPress() {
        connectAndShowButtons()
        // A single press on the enhanced forwarding button turns on unconditional internal, busy
        // external and no-reply internal forwarding on the server.
        press("Forwarding")
        waitFor("forwarding on") {
            serverButton(7).mEnhancedCallForwardingStatus!!.let {
                it.mUnconditionalCallForwardingStatus.mInternalForwardEnabled && it.mBusyCallForwardingStatus.mExternalForwardEnabled &&
                    it.mNoReplyCallForwardingStatus.mInternalForwardEnabled
            }
        }
        // A long press opens the edit dialog, prefilled from the server's status, with 5550100 as
        // the unconditional external number.
        card("Forwarding").performLongClick()
        idle()
        val tag = "EnhancedCallForwardingDialog"
        assertEquals("5550100", dialogView<TextInputEditText>(tag, R.id.uncond_exter_et).text.toString())
        dialogView<TextInputEditText>(tag, R.id.busy_exter_et).setText("5559999")
        dialogView<Switch>(tag, R.id.no_answ_inter_switch).isChecked = false
        // OK sends the edited status; the wait checks both the new busy number and the no-reply
        // internal switch being off.
        dialogView<View>(tag, R.id.ok).performClick()
        waitFor("edited status") {
            serverButton(7).mEnhancedCallForwardingStatus!!.let {
                it.mBusyCallForwardingStatus.mDestinationForExternalForwardCalls == "5559999" && !it.mNoReplyCallForwardingStatus.mInternalForwardEnabled
            }
        }
    }

    @Test
    fun ringbackListOpensWithoutActiveCallAndDeletesAnExtension() {
        connectAndShowButtons()
        // The list is pushed before the no-active-call event; with no call, the app opens the
        // ringback dialog listing 305 and 306.
        server.pushRingbackList()
        server.pushRingbackActiveCall(false)
        waitFor("ringback dialog") { shows(activity.getString(R.string.ringback_devices)) && shows("305") && shows("306") }
        clickDelete("305")
        // Deleting must update both the server's list and the ringback_list preference, leaving
        // only 306.
        waitFor("ringback removed") { server.ringbackCallList == listOf("306") && prefs.getStringSet("ringback_list", null) == setOf("306") }
        server.pushRingbackActiveCall(false)
        // Another no-call event reopens the dialog, which now lacks 305.
        waitFor("ringback dialog again") { shows("306") && !shows("305") }
    }

    private fun clickDelete(extension: String) {
        // Rows are matched by their extension text among the recycler's attached children, so the
        // row must already be laid out.
        val list = dialogView<ViewGroup>(RingbackDialogFragment.TAG, R.id.ringbackRecyclerView)
        val item = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.extension).text == extension }
        item.findViewById<View>(R.id.delete).performClick()
        idle()
    }

    @Test
    fun ipoForwardingFeaturesOpenTheIpoDialog() {
        // The provider preference and the server user's provider "ipo" together make the
        // forwarding buttons open the IPO dialog.
        prefs.edit().putBoolean("provider", true).apply()
        server.user.provider = "ipo"
        connectAndShowButtons()
        val tag = IPOCallForwardingDialog.TAG
        press("Forward all")
        // With no number set yet, Forward all opens the dialog with the forwarding-number warning
        // header, and Cancel closes it.
        assertEquals(activity.getString(R.string.forwarding_number_warning), dialogView<TextView>(tag, R.id.extensionHeader).text.toString())
        dialogView<View>(tag, R.id.cancelRequest).performClick()
        idle()

        press("Forward number")
        dialogView<TextInputEditText>(tag, R.id.extension).setText("0305555")
        dialogView<View>(tag, R.id.sendButtonRequest).performClick()
        // The number is checked in the activity's FeatureButtonsViewModel: each button with an
        // enhanced status must carry it as the internal destination for unconditional and busy
        // forwarding.
        val model = ViewModelProviders.of(activity).get(FeatureButtonsViewModel::class.java)
        waitFor("number on every forwarding button") {
            model.featureButtons.value!!.filter { it.mEnhancedCallForwardingStatus != null }.all {
                it.mEnhancedCallForwardingStatus!!.mUnconditionalCallForwardingStatus.mDestinationForInternalForwardCalls == "0305555" &&
                    it.mEnhancedCallForwardingStatus!!.mBusyCallForwardingStatus.mDestinationForInternalForwardCalls == "0305555"
            }
        }

        press("Forward all")
        // The saved number is prefilled, so Send is enabled without typing.
        assertEquals("0305555", dialogView<TextInputEditText>(tag, R.id.extension).text.toString())
        assertTrue(dialogView<View>(tag, R.id.sendButtonRequest).isEnabled)
        dialogView<View>(tag, R.id.sendButtonRequest).performClick()
        val unconditional = { serverButton(10).mEnhancedCallForwardingStatus!!.mUnconditionalCallForwardingStatus }
        // Server button 10 must have unconditional internal forwarding on, with the saved number
        // as its destination.
        waitFor("forward all on") { unconditional().mInternalForwardEnabled && unconditional().mDestinationForInternalForwardCalls == "0305555" }
        waitFor("forward all on in the app") { led("Forward all") == R.drawable.ic_led_indicator_green }
        press("Forward all")
        // Once Forward all is on, the dialog shows Deactivate, which turns forwarding off on the
        // server.
        dialogView<View>(tag, R.id.deactivateRequest).apply { assertTrue(isShown) }.performClick()
        waitFor("forward all off") { !unconditional().mInternalForwardEnabled }
    }

    @Test
    fun ipoBusyNumberStaysConfiguredOnTheNextList() {
        prefs.edit().putBoolean("provider", true).apply()
        // Before connecting, a Forward busy number button is added as a copy of button 11 with id
        // 12.
        server.buttons.add(serverButton(11).copy(id = 12, mFeature = FeatureTypeCsdk.FORWARD_BUSY_NUMBER, mFeatureLabel = "Busy number"))
        connectAndShowButtons()
        waitFor("busy number configured") { prefs.getBoolean("fwd_busy_number_configured", false) }
        // Opening options and then going back makes the app request the list again.
        shadowOf(activity).clickMenuItem(R.id.action_options)
        idle()
        activity.onBackPressed()
        // A second LIST message on the server marks the reload.
        waitFor("second list") { server.received.count { it == "LIST" } == 2 }
        // The pause and idle let the second list be fully handled before the flag is checked, and
        // the flag must survive it.
        Thread.sleep(500)
        idle()
        assertTrue(prefs.getBoolean("fwd_busy_number_configured", false))
    }

    @Test
    fun lockedDeviceDisablesEveryButton() {
        connectAndShowButtons()
        // A lock event disables the cards and an unlock event enables them again; the waits check
        // two cards.
        server.pushLocked(true)
        waitFor("locked") { !card("Reception").isEnabled && !card("Send All Calls").isEnabled }
        server.pushLocked(false)
        waitFor("unlocked") { card("Reception").isEnabled }
    }

    @Test
    fun switchIconOnTheSameDeviceBringsThePhoneAppToFront() {
        connectAndShowButtons()
        // The icon is waited for, then its click must reach the server as FOREGROUND.
        waitFor("switch icon") { view<View>(R.id.switchImage).isShown }
        click(R.id.switchImage)
        waitFor("foreground") { "FOREGROUND" in server.received }
    }
}
