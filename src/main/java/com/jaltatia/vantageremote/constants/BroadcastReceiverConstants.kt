/*
 * Names the intent actions and extras for the reconnect and port request and response broadcasts,
 * plus the star and dot characters.
 */
package com.jaltatia.vantageremote.constants

object BroadcastReceiverConstants {
    const val RECONNECT_LOCAL_INTENT = "com.jaltatia.vantageremote.local.reconnect"

    const val INTENT_EXTRA_START_FROM_ELAN = "startFromElan"

    const val PORT_REQUEST_INTENT_ACTION = "com.jaltatia.vantageremote.portrequest"

    const val PORT_RESPONSE_INTENT_ACTION = "com.jaltatia.vantageremote.portresponse"

    /**
     * Key of the extra that carries the value in a port response.
     */
    const val PORT_RESPONSE_INTENT_EXTRA_VALUE = "com.jaltatia.vantageremote.portresponse.value"

    const val CHARACTER_STAR = '*'

    const val CHARACTER_DOT = '.'
}
