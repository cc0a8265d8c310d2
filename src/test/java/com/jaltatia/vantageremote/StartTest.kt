/*
 * Checks the license agreement shown on first start under Robolectric. Each test stores
 * eula_accepted as false before launching and waits for the agreement text. Accepting must lead to
 * the connect button, and a relaunch must skip the agreement. Declining asks for confirmation: the
 * negative button keeps the activity, while the positive one finishes it and sends exactly one
 * broadcast, the logout request.
 */
package com.jaltatia.vantageremote

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.jaltatia.vantageremote.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppHarness() {

    private fun startWithoutAcceptedEula() {
        // The flag is written before launch() so it is in place when the activity starts.
        prefs.edit().putBoolean("eula_accepted", false).apply()
        launch()
        waitFor("agreement text") { shows("End User License Agreement") }
    }

    @Test
    fun eulaAcceptOpensConnectAndDoesNotComeBack() {
        startWithoutAcceptedEula()
        assertTrue(activity.application is VantageRemoteApplication)
        // The agreement is shown as rendered text, so raw HTML tags must not appear.
        assertFalse(shows("<p>"))
        click(R.id.accept_legal)
        assertTrue(view<View>(R.id.connectButton).isShown)
        // The activity is torn down fully and launched again, so the second check relies only on
        // the stored acceptance.
        controller.pause().stop().destroy()
        launch()
        assertFalse(shows("End User License Agreement"))
        assertTrue(view<View>(R.id.connectButton).isShown)
    }

    @Test
    fun eulaDeclineAsksThenLogsOutAndFinishes() {
        startWithoutAcceptedEula()
        click(R.id.decline_legal)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)
        click(R.id.decline_legal)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        val broadcasts = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.map { it.action }
        // Comparing whole lists means no other broadcast may be sent, and the logout broadcast may
        // be sent only once.
        assertEquals(listOf(MainActivity.ACTION_REQUEST_LOGOUT), broadcasts)
    }
}
