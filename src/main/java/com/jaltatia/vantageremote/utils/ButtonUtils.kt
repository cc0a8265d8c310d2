/*
 * Builds a default label for a feature button from its feature name.
 */
package com.jaltatia.vantageremote.utils

import com.jaltatia.vantageremote.model.FeatureButton
import com.jaltatia.vantageremote.model.FeatureTypeCsdk

object ButtonUtils {

    fun makeDefaultFeatureLabel(featureButton: FeatureButton): String {
        var defaultLabel = StringUtils.makUserFriendly(featureButton.mFeature.toString())

        // Only autodial and busy-indicator features get the destination appended after a space;
        // other features keep the plain label.
        when (featureButton.mFeature) {
            FeatureTypeCsdk.AUTODIAL,
            FeatureTypeCsdk.BUSY_INDICATOR ->
                defaultLabel += " ${featureButton.mDestination}"
        }
        return defaultLabel
    }
}
