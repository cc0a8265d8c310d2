/*
 * Lists the LED states a FeatureButton carries in mLedIndicatorState.
 */
package com.jaltatia.vantageremote.model

enum class LedIndicatorState {
    UNDEFINED,
    ON,
    OFF,
    ALERTING
}
