package com.jaltatia.vantageremote.utils

import android.content.ContentResolver
import android.net.Uri

/**
 * Reads the phone's device parameters, which its settings provider serves as name/value rows.
 */
object VantageDBHelper {
    const val AUTHORITY = "com.jaltatia.vantage.deviceparameters"
    val PARAMETERS_URI: Uri = Uri.parse("content://$AUTHORITY/parameters")
    const val COLUMN_NAME = "name"
    const val COLUMN_VALUE = "value"

    /** The value of the parameter, or "" when the phone has no such parameter or no provider */
    fun getParameter(contentResolver: ContentResolver, name: String): String {
        contentResolver.query(PARAMETERS_URI, arrayOf(COLUMN_VALUE), "$COLUMN_NAME = ?", arrayOf(name), null)?.use {
            if (it.moveToFirst()) return it.getString(0) ?: ""
        }
        return ""
    }
}
