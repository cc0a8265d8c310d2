/*
 * String names for the two user providers, AURA and IPO.
 */
package com.jaltatia.vantageremote.constants

object Provider {
    const val AURA = "AURA"
    const val IPO = "IPO"
}
