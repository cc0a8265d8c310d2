/*
 * Maps one JSON message read by Gson: a CMD string plus button, user, lock and ringback payloads.
 */
package com.jaltatia.vantageremote.model

import com.google.gson.annotations.SerializedName

/**
 * With no defaults, Gson skips this constructor, so an absent key leaves its property null.
 */
class ResponseData(@SerializedName("CMD") val cmd : String,
                        @SerializedName("BUTTON") val button : FeatureButton,
                        @SerializedName("BUTTONS") val buttons : List<FeatureButton>,
                        @SerializedName("USER") val user : User,
                        @SerializedName("isLocked") val isLocked : Boolean,
                        @SerializedName("RINGBACK_CALL_LIST") val ringbackCallList : List<String>,
                        @SerializedName("RINGBACK_ACTIVE_CALL") val ringbackActiveCall : Boolean)
