/*
 * Turns a constant-style name into a label, e.g. "BUSY_INDICATOR" becomes "Busy indicator".
 */
package com.jaltatia.vantageremote.utils

import java.util.Locale

class StringUtils {
    companion object {
        fun makUserFriendly(title: String): String {
            return title.replace("_"," ").lowercase(Locale.getDefault()).capitalize()
        }
    }
}
