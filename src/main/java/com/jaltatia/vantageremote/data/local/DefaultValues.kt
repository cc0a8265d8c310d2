/*
 * Fallback values used when the matching preference has never been saved.
 */
package com.jaltatia.vantageremote.data.local

object DefaultValues {
    const val DEFAULT_PORT: Int = 1389
    const val DEFAULT_KEY_START_ON_BOOT : Boolean = true
}
