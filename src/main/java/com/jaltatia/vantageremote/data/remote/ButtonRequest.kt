package com.jaltatia.vantageremote.data.remote

/*
Message send by client to outgoing_server
 */
data class ButtonRequest(val requestType: String,
                         private val mPayload: String = "") {
    /**
     * toString yields only the payload, and requestType is not part of it.
     */
    override fun toString(): String {
        return mPayload
    }

}
