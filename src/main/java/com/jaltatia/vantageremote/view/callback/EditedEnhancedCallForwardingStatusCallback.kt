/*
 * Receives a feature button whose enhanced call forwarding status was edited.
 */
package com.jaltatia.vantageremote.view.callback

import com.jaltatia.vantageremote.model.FeatureButton

interface EditedEnhancedCallForwardingStatusCallback {
    fun onEditedEnhancedCallForwardingStatus(button: FeatureButton)
}
