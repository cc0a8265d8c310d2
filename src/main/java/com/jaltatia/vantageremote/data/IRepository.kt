/*
 * Defines the app's data contract, pairing persisted settings (address, port, auto-connect, theme,
 * boot start, edit layout, EULA, visible page, provider, forwarding flags, ringback list) with
 * server actions. The server actions return nothing, and the IConnectionHandler or
 * IButtonResponseHandler passed to them receives the outcome.
 */
package com.jaltatia.vantageremote.data

import com.jaltatia.vantageremote.data.remote.IButtonResponseHandler
import com.jaltatia.vantageremote.data.remote.IConnectionHandler
import com.jaltatia.vantageremote.model.FeatureButton

interface IRepository {
    fun getPreviousConnection(): String?


    fun saveConnectedDevice(deviceAddress: String)

    fun savePort(port: Int)

    fun getPort(): Int

    fun getAllConnections(): HashMap<String, ByteArray>

    fun removeConnectedDevice()

    fun getAutoConnect(): Boolean

    fun saveAutoConnect(rememberLogin: Boolean)

    fun getThemeStatus(): Boolean

    fun saveThemeStatus(darkThemeEnable: Boolean)

    fun saveBootReceiverStatus(shouldStart: Boolean)

    fun getBootReceiverStatus(): Boolean

    fun saveEditButtons(editButtonsJson: String)

    fun getEditButtons(): String

    /**
     * Returns nothing, so connection results can only reach the caller through connectionHandler.
     */
    fun connectToSocket(deviceAddress: String, port: Int, connectionHandler: IConnectionHandler)

    fun loadAvailableButtons(responseHandler: IButtonResponseHandler)

    fun sendButtonEvent(featureButton: FeatureButton, responseHandler: IButtonResponseHandler)

    fun disableRingBack(extension: String, responseHandler: IButtonResponseHandler)

    /**
     * Send button position data to the server.
     */
    fun sendNewPositions(list: String)

    /**
     * In Repository, closeAndForget calls the client's stopAndForget, while closeSocket calls only
     * stop.
     */
    fun closeAndForget()

    fun closeSocket()

    fun forgetDevice(deviceIp: String)

    fun markEulaAccepted()

    fun isEulaAccepted(): Boolean

    fun loadUser(responseHandler: IButtonResponseHandler)

    fun moveServerAppInForeground()

    /**
     * Repository answers false when no client instance exists.
     */
    fun isConnectedOnSameDevice(): Boolean

    fun saveVisiblePage(visiblePage: String)

    fun getVisiblePage(): String?

    fun saveUserProvider(userProvider: String)

    fun isIPOProvider(): Boolean

    fun saveFwdBusyNumberConfigured(isConfigured: Boolean)

    fun getFwdBusyNumberConfigured(): Boolean

    fun saveFwdNumberConfigured(isConfigured: Boolean)

    fun getFwdNumberConfigured(): Boolean

    fun saveRingbackList(list: List<String>)

    /**
     * Nullable, so callers must handle a missing list.
     */
    fun getRingbackList(): List<String>?

    fun getThemeChanged(): Boolean

    fun saveThemeChanged(themeChanged: Boolean)

}
