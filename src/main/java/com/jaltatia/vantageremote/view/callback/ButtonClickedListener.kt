/*
 * Receives short and long clicks on a feature button.
 */
package com.jaltatia.vantageremote.view.callback

import com.jaltatia.vantageremote.model.FeatureButton

interface ButtonClickedListener {
    fun onButtonClicked(featureButton: FeatureButton)

    fun onButtonLongClicked(featureButton: FeatureButton)
}
