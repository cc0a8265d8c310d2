/*
 * Declares the contract for a button client: connecting with or without an explicit address and
 * port, stopping or forgetting connections, sending requests with per-request callbacks, and
 * reporting connection state.
 */
package com.jaltatia.vantageremote.data.remote

import java.net.UnknownHostException

interface IButtonClient {
    @Throws(UnknownHostException::class)
    fun start(mConnectionHandler: IConnectionHandler)
    fun start(ip: String, port: Int, mConnectionHandler: IConnectionHandler)
    fun stop()
    fun stopAndForget()
    fun send(message: ButtonRequest, response: IButtonResponseHandler)
    fun setConnectionHandler(mConnectionHandler: IConnectionHandler)
    fun setMessageHandler(mMessageHandler: IMessageHandler)
    val isConnected: Boolean
    fun forgetConnection(deviceIp: String)
    val isConnectedOnSameDevice: Boolean
}
