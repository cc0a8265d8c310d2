/*
 * Reads and writes each app setting in one injected SharedPreferences, one getter and one setter
 * per key from PreferenceKeys. Every write uses apply(), so the new value is visible to later
 * reads in this process at once while the disk write happens in the background. Getters supply
 * their own defaults: false for most flags, an empty string or empty set for text values,
 * DefaultValues for the port and the boot flag, and VisiblePage.ALL for the page. The connection
 * map is the only structured value; it is stored as a JSON string and parsed back with Gson.
 */
package com.jaltatia.vantageremote.data.local

import android.content.SharedPreferences
import com.jaltatia.vantageremote.constants.Provider
import com.jaltatia.vantageremote.constants.VisiblePage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Locale
import javax.inject.Inject

/**
 * Implements saving methods for preferences.
 */
class PreferencesManager @Inject constructor(private val preferences: SharedPreferences) {
    fun saveValidAddress(ipAddress: String) {
        preferences.edit().putString(PreferenceKeys.KEY_VALID_ADDRESS, ipAddress).apply()
    }

    /**
     * The "" default means an unset address and a removed one look the same.
     */
    fun getSavedAddress(): String? {
        return preferences.getString(PreferenceKeys.KEY_VALID_ADDRESS, "")
    }

    fun removeValidAddress() {
        preferences.edit().putString(PreferenceKeys.KEY_VALID_ADDRESS, "").apply()
    }

    fun setAutoLogin(rememberLogin: Boolean){
        preferences.edit().putBoolean(PreferenceKeys.KEY_REMEMBER_DEVICE, rememberLogin).apply()
    }

    fun getAutoLogin() : Boolean{
        return preferences.getBoolean(PreferenceKeys.KEY_REMEMBER_DEVICE,false)
    }

    fun getDarkModeStatus(): Boolean{
        return preferences.getBoolean(PreferenceKeys.KEY_DARK_MODE,false)
    }

    fun enableDarkMode(isEnabled: Boolean){
        preferences.edit().putBoolean(PreferenceKeys.KEY_DARK_MODE,isEnabled).apply()
    }

    /**
     * With nothing stored this returns DEFAULT_PORT, 1389.
     */
    fun getPort() : Int{
        return preferences.getInt(PreferenceKeys.KEY_PORT, DefaultValues.DEFAULT_PORT)
    }

    fun savePort(port: Int){
        return preferences.edit().putInt(PreferenceKeys.KEY_PORT, port).apply()
    }

    fun getBootReceiverState():Boolean{
        return preferences.getBoolean(PreferenceKeys.KEY_START_ON_BOOT,DefaultValues.DEFAULT_KEY_START_ON_BOOT)
    }

    fun saveBootReceiverState(shouldStart:Boolean){
        preferences.edit().putBoolean(PreferenceKeys.KEY_START_ON_BOOT,shouldStart).apply()
    }

    fun saveEditButtons(editButtonsJson: String) {
        preferences.edit().putString(PreferenceKeys.KEY_SAVE_BUTTONS, editButtonsJson).apply()
    }

    fun getSavedButtons() : String?{
        return preferences.getString(PreferenceKeys.KEY_SAVE_BUTTONS,"")
    }

    /**
     * Gson writes each ByteArray value as a JSON array of numbers, and loadConnections reverses
     * this.
     */
    fun saveConnections(map: HashMap<String, ByteArray>) {
        val gson = Gson()
        val jsonString = gson.toJson(map)
        preferences.edit().putString(PreferenceKeys.KEY_CONNECTION_SECRET, jsonString).apply()
    }

    /**
     * A new Gson instance is created on every call, so no state is shared between loads.
     */
    fun loadConnections(): HashMap<String, ByteArray> {
        val gson = Gson()
        val jsonString = preferences.getString(PreferenceKeys.KEY_CONNECTION_SECRET, "")
        // An unset key yields the "" default, which maps to a new empty HashMap instead of being
        // parsed.
        return if (jsonString.isEmpty()) {
            HashMap()
        } else {
            // The TypeToken keeps the generic key and value types, so Gson rebuilds ByteArray
            // values rather than generic lists.
            val type: Type = object : TypeToken<HashMap<String, ByteArray>?>() {}.type
            gson.fromJson<HashMap<String, ByteArray>>(jsonString, type)
        }
    }

    fun markEulaAccepted(isAccepted: Boolean) {
        preferences.edit().putBoolean(PreferenceKeys.KEY_EULA_ACCEPTED, isAccepted).apply()
    }

    fun isEulaAccepted(): Boolean {
        return preferences.getBoolean(PreferenceKeys.KEY_EULA_ACCEPTED, false)
    }

    fun saveVisiblePage(currentPage: String) {
        preferences.edit().putString(PreferenceKeys.KEY_VISIBLE_PAGE, currentPage).apply()
    }

    /**
     * Defaults to VisiblePage.ALL as a string, so the first launch shows that page.
     */
    fun getVisiblePage(): String? {
        return preferences.getString(PreferenceKeys.KEY_VISIBLE_PAGE, VisiblePage.ALL.toString())
    }

    /**
     * The comparison is case-sensitive against the lowercased IPO constant, so a value differing
     * only in letter case stores false.
     */
    fun saveUserProvider(userProvider: String) {
        preferences.edit().putBoolean(PreferenceKeys.KEY_PROVIDER, userProvider == Provider.IPO.lowercase(
            Locale.ROOT)).apply()
    }

    fun isIPOProvider(): Boolean {
        return preferences.getBoolean(PreferenceKeys.KEY_PROVIDER, false)
    }

    fun saveFwdBusyNumberConfigured(isConfigured: Boolean) {
        preferences.edit().putBoolean(PreferenceKeys.KEY_FWD_BUSY_NUMBER_CONFIGURED, isConfigured).apply()
    }

    fun getFwdBusyNumberConfigured(): Boolean {
        return preferences.getBoolean(PreferenceKeys.KEY_FWD_BUSY_NUMBER_CONFIGURED, false)
    }

    fun saveFwdNumberConfigured(isConfigured: Boolean) {
        preferences.edit().putBoolean(PreferenceKeys.KEY_FWD_NUMBER_CONFIGURED, isConfigured).apply()
    }

    fun getFwdNumberConfigured(): Boolean {
        return preferences.getBoolean(PreferenceKeys.KEY_FWD_NUMBER_CONFIGURED, false)
    }

    /**
     * Converting to a HashSet drops duplicate entries and the original order.
     */
    fun saveRingBackList(list: List<String>) {
        preferences.edit().putStringSet(PreferenceKeys.KEY_RINGBACK_LIST, HashSet(list)).apply()
    }

    /**
     * Returns an empty set when nothing has been saved.
     */
    fun getRingBackList(): Set<String>? {
        return preferences.getStringSet(PreferenceKeys.KEY_RINGBACK_LIST, HashSet())
    }

    fun saveThemeChanged(themeChanged: Boolean) {
        preferences.edit().putBoolean(PreferenceKeys.KEY_THEME_CHANGED, themeChanged).apply()
    }

    fun getThemeChanged(): Boolean {
        return preferences.getBoolean(PreferenceKeys.KEY_THEME_CHANGED, false)
    }

 }
