package com.jaltatia.vantageremote

import android.widget.TextView
import com.jaltatia.vantageremote.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsEulaAndAcceptOpensConnect() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.application is VantageRemoteApplication)
        activity.findViewById<TextView>(R.id.accept_legal).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Connect", activity.findViewById<TextView>(R.id.connectButton).text.toString())
    }
}
