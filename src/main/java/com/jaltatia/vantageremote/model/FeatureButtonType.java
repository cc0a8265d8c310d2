/*
 * Names the three kinds of slot a feature button can represent.
 */
package com.jaltatia.vantageremote.model;

public enum FeatureButtonType {
    CALL_FEATURE,
    BRIDGE_LINE,
    PLACE_HOLDER
}
