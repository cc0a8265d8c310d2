package com.jaltatia.vantageremote.data.remote

/*
Message send by outgoing_server to client
 */
data class ButtonResponse(var payload: String) {
    /**
     * toString returns the raw payload, with no field names or wrapper.
     */
    override fun toString(): String {
        return payload
    }
}
