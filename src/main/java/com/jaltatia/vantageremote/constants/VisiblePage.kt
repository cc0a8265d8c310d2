/*
 * Lists the selectable pages; getEnumFromString maps free text to a page.
 */
package com.jaltatia.vantageremote.constants

enum class VisiblePage{
    ALL, FIRST, SECOND, THIRD, FOURTH, FIFTH;

    companion object{
        fun getEnumFromString(string: String?): VisiblePage? {
            var result: VisiblePage? = null

            try {
                // Trims spaces and control characters and upper-cases the text, so " second "
                // becomes SECOND; an unknown name or null input gives null.
                string?.let { result = VisiblePage.valueOf(it.trim { ch -> ch <= ' ' }.toUpperCase()) }
            } catch (ex: IllegalArgumentException) {
            }

            return result
        }
    }
}
