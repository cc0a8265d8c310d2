/*
 * Holds the SharedPreferences key names shared by PreferencesManager. Renaming a key orphans the
 * value already stored under the old name.
 */
package com.jaltatia.vantageremote.data.local

/**
 * Defines preference keys
 */
class PreferenceKeys {
    companion object{
        const val KEY_VALID_ADDRESS: String = "connected_device_address"
        const val KEY_REMEMBER_DEVICE:String = "remember_device"
        /**
         * Read with DefaultValues.DEFAULT_KEY_START_ON_BOOT when absent.
         */
        const val KEY_START_ON_BOOT :String = "start_on_boot_enable"
        const val KEY_DARK_MODE = "dark_mode_enable"
        const val KEY_PORT = "port"
        /**
         * Stores the whole connection map as a single Gson JSON string.
         */
        const val KEY_CONNECTION_SECRET = "connection_secret"
        const val KEY_SAVE_BUTTONS = "save_buttons"
        const val KEY_VISIBLE_PAGE = "visible_page"
        const val KEY_PROVIDER = "provider"
        const val KEY_EULA_ACCEPTED = "eula_accepted"
        const val KEY_FWD_BUSY_NUMBER_CONFIGURED = "fwd_busy_number_configured"
        const val KEY_FWD_NUMBER_CONFIGURED = "fwd_number_configured"
        const val KEY_RINGBACK_LIST = "ringback_list"
        const val KEY_THEME_CHANGED = "theme_changed"
    }
}
