/*
 * Tests the app running on the phone itself and its hooks into the system: device parameters from
 * DeviceParametersProvider, nearby-device discovery through NsdManager, the port request and
 * response broadcasts, the boot and reconnect receivers, and network callbacks. deviceParameters
 * registers the provider under the helper's authority, so VantageDBHelper.getParameter reads the
 * values given. connectAndDropConnection stops the live client and returns the LIST count, so
 * later waits can show that a new list was requested.
 */
package com.jaltatia.vantageremote

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants
import com.jaltatia.vantageremote.data.remote.ButtonClient
import com.jaltatia.vantageremote.utils.VantageDBHelper
import com.jaltatia.vantageremote.view.ui.ConnectFragment
import com.jaltatia.vantageremote.view.ui.MainActivity
import com.jaltatia.vantageremote.view.ui.MainLegalFragment
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vantageremote.view.ui.DevicesDialogFragment
import androidx.fragment.app.FragmentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import stubs.DeviceParametersProvider
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

class PhoneTest : AppHarness() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun deviceParameters(enabled: String, phoneApp: String) {
        // Registering under VantageDBHelper.AUTHORITY makes the app's parameter queries reach this
        // provider.
        Robolectric.setupContentProvider(DeviceParametersProvider::class.java, VantageDBHelper.AUTHORITY).parameters.putAll(
            mapOf("ButtonModuleEnable" to enabled, "ActiveCsdkBasedPhoneApp" to phoneApp))
    }

    @Test
    fun automaticPairingConnectsToLocalhostAndHidesManualParts() {
        // The button module is enabled and a known phone app is active, which switches the app to
        // automatic pairing.
        deviceParameters("1", "com.jaltatia.android.vantage.basic")
        // The EULA is left unaccepted to show that automatic pairing skips it, and the port points
        // at the server.
        prefs.edit().putBoolean("eula_accepted", false).putInt("port", server.localPort).apply()
        // Only create() runs here, so the lifecycle callback below is registered before any
        // fragment resumes.
        controller = Robolectric.buildActivity(MainActivity::class.java).create()
        var manualEntry = View.VISIBLE
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                // Records the visibility of the manual-entry layout each time ConnectFragment
                // resumes.
                if (f is ConnectFragment) manualEntry = f.requireView().findViewById<View>(R.id.rootLayout).visibility
            }
        }, false)
        // No legal fragment is added during create, even though eula_accepted is false.
        assertFalse(activity.supportFragmentManager.fragments.any { it is MainLegalFragment })
        controller.start().resume().visible()
        waitFor("buttons") { shows("Reception") }
        assertEquals(View.INVISIBLE, manualEntry)
        // Automatic pairing stores localhost as the device address.
        assertEquals("localhost", prefs.getString("connected_device_address", ""))
        val menu = view<Toolbar>(R.id.toolbar).menu
        // Disconnect and Forget are hidden in this mode, and the options screen leaves out
        // open-on-boot.
        assertFalse(menu.findItem(R.id.action_disconnect).isVisible || menu.findItem(R.id.action_forget).isVisible)
        shadowOf(activity).clickMenuItem(R.id.action_options)
        idle()
        assertTrue(shows(activity.getString(R.string.enable_dark_theme)))
        assertFalse(shows(activity.getString(R.string.open_application_on_device_boot)))
    }

    @Test
    fun otherDeviceParametersKeepTheEula() {
        deviceParameters("1", "com.example.other")
        prefs.edit().putBoolean("eula_accepted", false).apply()
        launch()
        waitFor("agreement") { shows("End User License Agreement") }
    }

    @Test
    fun nearbyDevicesAreFoundListedAndConnected() {
        launch()
        // Robolectric's NsdManager shadow exposes the app's discovery and resolve listeners, so
        // the test can feed services to them.
        val nsd = shadowOf(app.getSystemService(Context.NSD_SERVICE) as NsdManager)
        val found = NsdServiceInfo().apply { serviceName = "Desk phone@127.0.0.1"; serviceType = "_buttonmodule._tcp." }
        val lost = NsdServiceInfo().apply { serviceName = "Old phone@10.0.0.9"; serviceType = "_buttonmodule._tcp." }
        // Discovery for the _buttonmodule._tcp. type is registered once, at launch.
        assertEquals(1, nsd.getDiscoveryListeners("_buttonmodule._tcp.")!!.size)
        click(R.id.connectNearbyButton)
        waitFor("empty list") { shows(activity.getString(R.string.no_devices)) }
        // Each service name holds a label and an address after the @; both services are found,
        // then resolved to the server on loopback.
        nsd.getDiscoveryListeners("_buttonmodule._tcp.")!!.last().apply { onServiceFound(found); onServiceFound(lost) }
        for (info in listOf(found, lost)) {
            val resolved = NsdServiceInfo().apply { serviceName = info.serviceName; host = InetAddress.getLoopbackAddress(); port = server.localPort }
            nsd.getResolveListeners(info)!!.last().onServiceResolved(resolved)
        }
        // Losing a service removes it from the list.
        nsd.getDiscoveryListeners("_buttonmodule._tcp.")!!.last().onServiceLost(lost)
        waitFor("nearby list") { shows("Desk phone") && shows("127.0.0.1") && !shows("Old phone") }

        // The list is laid out while the diff of a longer list is still running
        val diffs = AsyncDifferConfig.Builder::class.java.getDeclaredField("sDiffExecutor").apply { isAccessible = true }.get(null) as Executor
        // Two tasks waiting on this latch are queued on the shared diff executor, which holds back
        // the diff for the longer list until countDown.
        val slowDiff = CountDownLatch(1)
        repeat(2) { diffs.execute { slowDiff.await() } }
        nsd.getDiscoveryListeners("_buttonmodule._tcp.")!!.last().onServiceFound(lost)
        // The lost service comes back resolved, which makes the list longer.
        nsd.getResolveListeners(lost)!!.last().onServiceResolved(NsdServiceInfo().apply { serviceName = lost.serviceName; host = InetAddress.getLoopbackAddress(); port = 1 })
        try {
            idle()
            val list = dialogView<RecyclerView>(DevicesDialogFragment.TAG, R.id.devices)
            list.requestLayout()
            // Measuring and laying out the list while its diff is held back checks that layout
            // copes with the pending update.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
        } finally {
            // countDown runs in finally, so the blocked diff tasks are released even if layout
            // throws.
            slowDiff.countDown()
        }
        waitFor("longer list") { shows("Old phone") }
        // Picking a nearby device leads to the same remember dialog as typing an address.
        clickText("Desk phone")
        dialogView<View>("dialog_remember", R.id.oneTimeUse).performClick()
        waitFor("buttons") { shows("Reception") }
    }

    @Test
    fun connectToThisDeviceAsksForThePortAndUsesTheAnswer() {
        // With the phone app package installed, Connect to this device sends the port request
        // broadcast.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.jaltatia.android.vantage.basic" })
        launch()
        click(R.id.connectThisButton)
        assertEquals(BroadcastReceiverConstants.PORT_REQUEST_INTENT_ACTION, shadowOf(app).broadcastIntents.last().action)
        // Each candidate port reaches the activity as a new intent; 0, abc and 70000 are rejected,
        // and the padded server port is trimmed and saved.
        for (port in listOf("0", "abc", " ${server.localPort} ", "70000")) {
            controller.newIntent(Intent(BroadcastReceiverConstants.PORT_RESPONSE_INTENT_ACTION)
                .putExtra(BroadcastReceiverConstants.PORT_RESPONSE_INTENT_EXTRA_VALUE, port))
        }
        assertEquals(server.localPort, prefs.getInt("port", 0))
        dialogView<View>("dialog_remember", R.id.rememberIpAddress).performClick()
        waitFor("buttons") { shows("Reception") }
    }

    @Test
    fun bootStartsTheAppOnlyForARememberedDevice() {
        // Without a remembered device, boot starts no activity.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
        prefs.edit().putBoolean("remember_device", true).putString("connected_device_address", serverAddress).apply()
        // Quick-boot power-on counts as boot too; with a remembered address, MainActivity starts
        // with the startFromElan flag.
        app.sendBroadcast(Intent("android.intent.action.QUICKBOOT_POWERON"))
        idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("startFromElan", false))
    }

    /** Connects to the remembered server, then drops the connection without the app knowing */
    private fun connectAndDropConnection(): Int {
        connectAndShowButtons()
        // Stopping the client directly leaves the screen still showing the buttons.
        ButtonClient.getInstance()!!.stop()
        waitFor("dropped") { !ButtonClient.getInstance()!!.isConnected }
        // Returns the LIST count so far; a larger count later shows a reconnect.
        return server.received.count { it == "LIST" }
    }

    @Test
    fun reconnectReceiverStartsTheAppOrAsksItToReconnect() {
        // With the activity marked inactive, the reconnect broadcast launches MainActivity; while
        // it is active, the same broadcast makes the app reconnect.
        MainActivity.active = false
        app.sendBroadcast(Intent("com.jaltatia.vantageremote.reconnect"))
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val lists = connectAndDropConnection()
        app.sendBroadcast(Intent("com.jaltatia.vantageremote.reconnect"))
        waitFor("reconnected") { server.received.count { it == "LIST" } > lists }
    }

    @Test
    fun destroyedActivityNoLongerReconnects() {
        connectAndDropConnection()
        controller.pause().stop().destroy()
        // Destroying the activity must unregister its network callbacks, and the local reconnect
        // broadcast then leaves the client disconnected.
        assertTrue(shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks.isEmpty())
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.jaltatia.vantageremote.local.reconnect"))
        idle()
        assertFalse(ButtonClient.getInstance()!!.isConnected)
    }

    @Test
    fun networkBackReconnectsToTheRememberedDevice() {
        val lists = connectAndDropConnection()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Calling onAvailable on every registered callback acts as the network coming back.
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitFor("reconnected") { server.received.count { it == "LIST" } > lists }
    }
}
