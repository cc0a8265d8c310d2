/*
 * Names the kinds of request passed to ButtonRequest; Repository sends LIST, USER,
 * RINGBACK_DISABLE, POSITIONS, BUTTON and FOREGROUND.
 */
package com.jaltatia.vantageremote.constants

object ButtonRequestType {
    const val LIST = "LIST"
    const val USER = "USER"
    const val RINGBACK_DISABLE = "RINGBACK_DISABLE"
    const val POSITIONS = "POSITIONS"
    const val BUTTON = "BUTTON"
    const val RINGBACK_CALL_LIST = "RINGBACK_CALL_LIST"
    const val RINGBACK_ACTIVE_CALL = "RINGBACK_ACTIVE_CALL"
    const val FOREGROUND = "FOREGROUND"
}
