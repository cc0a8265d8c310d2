/*
 * Receives incoming server messages and changes in the server's active state.
 */
package com.jaltatia.vantageremote.data.remote

interface IMessageHandler {
    fun onMessage(message: ButtonResponse)
    fun onServerActive(isServerActive: Boolean)
}
