/*
 * Button record holding an id, a title and an empty flag, mapped by Gson to same-named JSON keys.
 */
package com.jaltatia.vantageremote.model

import com.google.gson.annotations.SerializedName

data class EditButton (
        @SerializedName("id")
        var id: Int,

        @SerializedName("title")
        var title: String,

        @SerializedName("empty")
        var empty: Boolean

)
