/*
 * Connection callbacks: success, failure, computed digit code, already connected.
 */
package com.jaltatia.vantageremote.data.remote

interface IConnectionHandler {
    fun onSuccess()
    fun onError(e: Exception)
    fun onDigitCodeCalculated(digitCode: String)
    fun onAlreadyConnected()
}
