/*
 * Holds a user's name, extension and optional provider, read from JSON by Gson.
 */
package com.jaltatia.vantageremote.model

import com.google.gson.annotations.SerializedName

data class User(@SerializedName("name") var name : String,
                @SerializedName("extension") var extension : String,
                @SerializedName("provider") var provider : String?)
