package com.jaltatia.vantageremote.view.callback

interface AddExtensionCallback {
    /**
     * Receives the text typed into the extension dialog.
     */
    fun sendFeatureButtonRequest(extension: String)
}
