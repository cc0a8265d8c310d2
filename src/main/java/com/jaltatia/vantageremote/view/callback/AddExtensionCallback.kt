package com.jaltatia.vantageremote.view.callback

interface AddExtensionCallback {
    /**
     * The extension may be null, so implementers must accept a null value.
     */
    fun sendFeatureButtonRequest(extension: String?)
}
