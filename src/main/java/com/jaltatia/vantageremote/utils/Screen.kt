/*
 * Lists the screens that ScreenUtils maps to fragments.
 */
package com.jaltatia.vantageremote.utils

enum class Screen {
    CONNECT,
    BUTTONS,
    OPTIONS,
    EDIT_LAYOUT,
    SUPPORT,
    LEGAL,
    ABOUT
}
