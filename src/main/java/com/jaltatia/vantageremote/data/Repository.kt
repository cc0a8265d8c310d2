/*
 * Implements IRepository by handing every setting read and write to the injected LocalData and
 * every server action to the ButtonClient singleton. Each server action builds a ButtonRequest
 * from a ButtonRequestType name and an optional string payload, then passes it to the client's
 * send along with a response handler; results arrive only through that handler. Most calls use one
 * client reference captured when the Repository is created, while loading the button list, loading
 * the user and the same-device checks call ButtonClient.getInstance() again each time. When the
 * client reference is null, the server call is skipped without notice.
 */
package com.jaltatia.vantageremote.data

import com.jaltatia.vantageremote.constants.ButtonRequestType
import com.jaltatia.vantageremote.data.local.LocalData
import com.jaltatia.vantageremote.data.remote.ButtonClient
import com.jaltatia.vantageremote.data.remote.ButtonRequest
import com.jaltatia.vantageremote.data.remote.IButtonClient
import com.jaltatia.vantageremote.data.remote.IButtonResponseHandler
import com.jaltatia.vantageremote.data.remote.IConnectionHandler
import com.jaltatia.vantageremote.model.FeatureButton
import com.google.gson.Gson

import io.reactivex.rxjava3.disposables.Disposable

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

/**
 * Repository provides a consistent interface to local settings and the button server connection
 */
@Singleton
class Repository
@Inject constructor(private val localData: LocalData) : IRepository {
    companion object{

        /**
         * Computed from the class's simple name on each access, giving "Repository" as the log
         * tag.
         */
        val TAG: String
            get() = Repository::class.java.simpleName
    }
    val allCompositeDisposable = mutableListOf<Disposable>()

    // Taken from ButtonClient.getInstance() once, when the Repository is built, and never
    // reassigned in this class; the methods that use it do nothing while it is null.
    private var buttonClient: IButtonClient? = ButtonClient.getInstance()

    override fun getPreviousConnection() = localData.getSavedAddress()

    override fun saveConnectedDevice(deviceAddress:String) {
        localData.saveIpAddress(deviceAddress)
    }

    override fun savePort(port: Int) {
        localData.savePort(port)
    }

    override fun getPort(): Int {
        return localData.getPort()
    }

    override fun getAllConnections(): HashMap<String, ByteArray> = localData.getParsedConnections()

    override fun removeConnectedDevice() = localData.removeIpAddress()
    override fun getAutoConnect(): Boolean = localData.getAutoLoginStatus()

    override fun saveAutoConnect(rememberLogin: Boolean) = localData.setAutoLoginStatus(rememberLogin)

    override fun getThemeStatus(): Boolean = localData.getThemeStatus()

    override fun saveThemeStatus(darkThemeEnable: Boolean) = localData.enableDarkMode(darkThemeEnable)

    override fun saveBootReceiverStatus(shouldStart: Boolean) = localData.setBootReceiverState(shouldStart)
    override fun getBootReceiverStatus(): Boolean = localData.getBootReceiverState()


    override fun saveEditButtons(editButtonsJson: String) = localData.saveEditButtonsInfo(editButtonsJson)

    // A missing stored value comes back as an empty string, so callers never receive null.
    override fun getEditButtons(): String  = localData.getEditButtonsInfo() ?: ""

    /**
     * Connect to server socket
     */
    override fun connectToSocket(deviceAddress: String, port: Int, connectionHandler: IConnectionHandler) {
        Timber.tag(TAG).e("make connection : " + deviceAddress)
        // With no client nothing starts and connectionHandler is never called.
        buttonClient?.start(deviceAddress, port, connectionHandler)
    }

    /**
     * Load all available features list
     */
    override fun loadAvailableButtons(responseHandler: IButtonResponseHandler) {
        val buttonRequest = ButtonRequest(ButtonRequestType.LIST)
        // Fetches the client again instead of using the field; if that returns null, the request
        // is skipped and responseHandler never fires.
        val buttonClient = ButtonClient.getInstance()
        buttonClient?.send(buttonRequest, responseHandler)
    }
    override fun loadUser(responseHandler: IButtonResponseHandler) {
        val buttonRequest = ButtonRequest(ButtonRequestType.USER)
        val buttonClient = ButtonClient.getInstance()
        buttonClient?.send(buttonRequest, responseHandler)
    }


    /**
     * sending feature button click event information to server over socket
     */
    override fun sendButtonEvent( featureButton : FeatureButton, responseHandler:IButtonResponseHandler) {
        Timber.tag(TAG).e("button clicked " + featureButton)
        // The whole FeatureButton is serialised to JSON with Gson and sent as the BUTTON request
        // payload.
        val featureButtonString = Gson().toJson(featureButton,FeatureButton::class.java)
        val buttonRequest = ButtonRequest(ButtonRequestType.BUTTON, featureButtonString)

        buttonClient?.send(buttonRequest, responseHandler)
    }

    override fun disableRingBack(extension: String, responseHandler: IButtonResponseHandler) {
        // The extension is sent as the payload exactly as given.
        val buttonRequest = ButtonRequest(ButtonRequestType.RINGBACK_DISABLE, extension)
        buttonClient?.send(buttonRequest, responseHandler)
    }

    /**
     * Send button position data to the server.
     */
    override fun sendNewPositions(list: String) {
        // No handler comes from the caller, so the outcome of the positions upload is only logged.
        val respHandler = object: IButtonResponseHandler {
                override fun onSuccess() {
                    Timber.d("onSuccess: ")
                }

                override fun onError(e: Exception) {
                    Timber.e(e, "onError:")
                }
            }

        val buttonRequest = ButtonRequest(ButtonRequestType.POSITIONS, list)
        buttonClient?.send(buttonRequest, respHandler)
    }

    override fun closeAndForget() {
        buttonClient?.stopAndForget()
    }

    override fun closeSocket() {
        buttonClient?.stop()
    }

    override fun forgetDevice(deviceIp: String) {
        buttonClient?.forgetConnection(deviceIp)
    }

    override fun markEulaAccepted() {
        localData.markEulaAccepted(true)
    }

    override fun isEulaAccepted(): Boolean {
        return localData.isEulaAccepted()
    }

    override fun moveServerAppInForeground() {
        // The request is built before the check but sent only when the client reports a
        // same-device connection; otherwise only an error log is written.
        val buttonRequest = ButtonRequest(ButtonRequestType.FOREGROUND)
        if(!isConnectedOnSameDevice()) {
            Timber.tag(TAG).e("There is no server app connected on same device")
        } else {
            val buttonClient = ButtonClient.getInstance()
            buttonClient?.send(buttonRequest, object : IButtonResponseHandler {
                override fun onSuccess() {
                    Timber.tag(TAG).d("Moving server application to foreground success")
                }

                override fun onError(e: Exception) {
                    Timber.tag(TAG).e("Moving server application to foreground failed")
                }
            })
        }
    }

    override fun isConnectedOnSameDevice(): Boolean {
        // No client instance is treated as not connected, so this returns false instead of
        // failing.
        val client = ButtonClient.getInstance() ?: return false
        return client.isConnectedOnSameDevice
    }

    override fun saveVisiblePage(visiblePage: String) {
        localData.saveVisiblePage(visiblePage)
    }

    override fun getVisiblePage(): String? {
        return localData.getVisiblePage()
    }

    override fun saveUserProvider(userProvider: String) {
        localData.saveUserProvider(userProvider)
    }

    override fun isIPOProvider(): Boolean {
        return localData.isIPOProvider()
    }

    override fun saveFwdBusyNumberConfigured(isConfigured: Boolean) {
        localData.saveFwdBusyNumberConfigured(isConfigured)
    }

    override fun getFwdBusyNumberConfigured(): Boolean {
        return localData.getFwdBusyNumberConfigured()
    }

    override fun saveFwdNumberConfigured(isConfigured: Boolean) {
        localData.saveFwdNumberConfigured(isConfigured)
    }

    override fun getFwdNumberConfigured(): Boolean {
        return localData.getFwdNumberConfigured()
    }

    override fun saveRingbackList(list: List<String>) {
        localData.saveRingbackList(list)
    }

    override fun getRingbackList(): List<String>? {
         // toList turns the stored collection into a List; a null stored value is passed on as
         // null.
         return localData.getRingbackList()?.toList()
    }

    override fun getThemeChanged(): Boolean {
        return localData.getThemeChanged()
    }

    override fun saveThemeChanged(themeChanged: Boolean) {
        localData.saveThemeChanged(themeChanged)
    }


}
