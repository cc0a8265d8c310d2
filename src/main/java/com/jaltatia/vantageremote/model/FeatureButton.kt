/*
 * Describes one feature button for Gson JSON exchange. Each @SerializedName maps a wire key to a
 * property whose name may differ, such as "bridgeLineId" to lineId or "emptyHolder" to emptyItem.
 * Enum-typed fields take values from sibling enums such as LedIndicatorState.
 */
package com.jaltatia.vantageremote.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson uses; a key
 * absent from the JSON keeps its default, for example buttonType stays PLACE_HOLDER.
 */
data class FeatureButton(@SerializedName("buttonType") var buttonType : FeatureButtonType = FeatureButtonType.PLACE_HOLDER,
                         @SerializedName("id") var id : Int = 0,
                         @SerializedName("buttonLocation") var mButtonLocation : Int = 0,
                         @SerializedName("destination") var mDestination : String = "",
                         @SerializedName("featureType") var mFeature : FeatureTypeCsdk = FeatureTypeCsdk.UNDEFINED,
                         @SerializedName("featureLabel") var mFeatureLabel : String = "",
                         @SerializedName("isDestinationExtensionEditable") var mIsDestinationExtensionEditable : Boolean = false,
                         @SerializedName("ownerExtension")var mOwnerExtension : String = "",
                         @SerializedName("huntGroupNumber") var huntGroupNumber : Int = 0,
                         @SerializedName("ledIndicatorState") var mLedIndicatorState : LedIndicatorState = LedIndicatorState.UNDEFINED,
                         @SerializedName("isAllowed") var mIsAllowed : Boolean = false,
                         @SerializedName("presenceState") var mPresenceState : PresenceState = PresenceState.UNKNOWN,
                         @SerializedName("enhancedCallForwardingStatus") var mEnhancedCallForwardingStatus : EnhancedCallForwardingStatusCSDK? = null,
                         @SerializedName("bridgeLineId") var lineId : Int = 0,
                         @SerializedName("emptyHolder") var emptyItem : Boolean = false)
