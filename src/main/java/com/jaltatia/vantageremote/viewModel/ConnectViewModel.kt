/*
 * Drives the connect screen: it parses a typed address into host and port, asks the Repository to
 * open the socket, and turns the handler callbacks into LiveData events for the UI. Connection
 * preferences such as port, theme, auto-connect and remembered devices are read and written
 * straight through the Repository. Auto-connect requests set the stored flag first and then post a
 * ConnectionEvent so the screen can act on it.
 */
package com.jaltatia.vantageremote.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jaltatia.vantageremote.Event
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.data.remote.ButtonClient
import com.jaltatia.vantageremote.data.remote.IConnectionHandler
import com.jaltatia.vantageremote.utils.IpUtils

import timber.log.Timber

class ConnectViewModel : BaseViewModel() {

    private val TAG = ConnectViewModel::class.java.simpleName

    private val showConnectionError = MutableLiveData<Boolean>()
    private val mutableDevice = MutableLiveData<Event<String>>()
    private val mutableDigitCode = MutableLiveData<Event<String>>()
    private val performConnectionEvent = MutableLiveData<Event<ConnectionEvent>>()
    private val snackbarText = MutableLiveData<Event<Int>>()
    private val connectProgressStatus = MutableLiveData<Event<Boolean>>()

    val fetchConnectionEvent: LiveData<Event<ConnectionEvent>> get() = performConnectionEvent
    val fetchConnectedDevice: LiveData<Event<String>> get() = mutableDevice
    val snackBarMessage: LiveData<Event<Int>> get() = snackbarText
    val digitCode: LiveData<Event<String>> get() = mutableDigitCode
    val connectStatus: LiveData<Event<Boolean>> get() = connectProgressStatus
    fun getSavedConnection() : String? = repository.getPreviousConnection()

    val pairedDevices get() = repository.getAllConnections()

    fun tryToConnect(ipAddress: String) {
        // The callbacks use setValue, so the repository must invoke them on the main thread.
        val handler = object : IConnectionHandler {
            override fun onSuccess() {
                Timber.d("onSuccess")
                mutableDevice.value = Event(ipAddress)
                repository.saveConnectedDevice(ipAddress)
            }

            override fun onError(e: Exception) {
                Timber.tag(TAG).e("Connection failed %s", e.message)
                // The error message is compared to ButtonClient constants to pick the snackbar
                // text; a reconnect failure is only logged.
                if (e.message == ButtonClient.DENIED_SOCKED_COMMAND) {
                    snackbarText.value = Event(R.string.connection_denied_message)
                } else if (e.message == ButtonClient.RECONNECT) {
                    Timber.tag(TAG).e("Failed to reconnect")
                } else {
                    snackbarText.value = Event(R.string.phone_not_reachable)
                }
                // Every error path turns the progress indicator off.
                connectProgressStatus.value = Event(false)
            }

            override fun onAlreadyConnected() {
                Timber.tag(TAG).e("Connection already active")
                mutableDevice.value = Event(ipAddress)
            }

            override fun onDigitCodeCalculated(code: String) {
                mutableDigitCode.value = Event(code)
            }

        }
        // The saved port is the default; an explicit port in the address overrides it.
        var ipAddressPort = getPort()
        var ipAddr = ipAddress
        if (ipAddr.indexOf(":") > -1 && ipAddr != "::1" && IpUtils.validateIPv4URL(ipAddr)) {
            ipAddressPort = ipAddr.substring(ipAddr.indexOf(":") + 1).toInt()
            ipAddr = ipAddr.substring(0, ipAddr.indexOf(":"))
        } else if (IpUtils.validateIPv6URL(ipAddr) && IpUtils.hasPortIpV6(ipAddr)) {
            ipAddressPort = ipAddr.substring(ipAddr.lastIndexOf(":") + 1).toInt()
            ipAddr = ipAddr.substring(0, ipAddr.lastIndexOf(":"))
        }
        repository.connectToSocket(ipAddr, ipAddressPort, handler)
        // Set after the connect request is issued; the handler's onError resets it to false.
        connectProgressStatus.value = Event(true)
    }

    fun disconnect() {
        repository.saveAutoConnect(false)
        repository.closeSocket()
        connectProgressStatus.value = Event(false)
    }

    fun savePort(port: Int){ repository.savePort(port) }

    fun getPort(): Int { return repository.getPort() }

    fun saveChangedTheme(changedTheme: Boolean) {repository.saveThemeChanged(changedTheme) }

    fun getChangedTheme(): Boolean {return repository.getThemeChanged()}

    fun forget() {
        repository.saveAutoConnect(false)
        // Besides clearing auto-connect, this hands closing to closeAndForget rather than
        // closeSocket.
        repository.closeAndForget()
    }

    fun forget(deviceIp: String) { repository.forgetDevice(deviceIp) }

    fun getSavedThemeStatus(): Boolean { return repository.getThemeStatus() }

    fun shouldAutoConnect() : Boolean {
        // True only when the flag is set and a previous connection is stored and non-empty.
        return repository.getAutoConnect() && !repository.getPreviousConnection().isNullOrEmpty()
    }

    /**
     * Request auto-connect, through UI confirm.
     */
    fun requestSaveConnection() {
        repository.saveAutoConnect(true)
        // postValue may be called off the main thread; the UI gets the event on a later
        // main-thread dispatch.
        emitSaveConnection()
    }

    /**
     * Will connect without storing to handle auto-connect logic
     */
    fun requestOneTimeConnection() {
        repository.saveAutoConnect(false)
        emitOneTimeConnection()
    }

    fun setConnectProgressStatus(status: Boolean) {
        connectProgressStatus.value = Event(status)
    }

    fun saveUserProvider(provider: String) {
        repository.saveUserProvider(provider)
    }

    /**
     * Notify connection request info
     */
    private fun emitSaveConnection() {
        performConnectionEvent.postValue(Event(ConnectionEvent.RequestSaveConnection))
    }

    private fun emitOneTimeConnection() {
        performConnectionEvent.postValue(Event(ConnectionEvent.RequestOneTimeConnection))
    }
}
