/*
 * Callback reporting whether one sent button request succeeded or failed.
 */
package com.jaltatia.vantageremote.data.remote

interface IButtonResponseHandler {
    fun onSuccess()
    fun onError(e: Exception)
}
