/*
 * Gives the rest of the app one injected entry point for locally stored settings by passing every
 * call one-to-one to PreferencesManager, which reads and writes SharedPreferences. Nothing is
 * cached here, so each getter reflects the latest value written through either class. Defaults for
 * unset values come from PreferencesManager, for example the port and the boot flag from
 * DefaultValues. Connection data can only be loaded here; writing it goes through
 * PreferencesManager.saveConnections.
 */
package com.jaltatia.vantageremote.data.local

import javax.inject.Inject

/**
 * Set of functions that wraps local data managing classes.
 */
class LocalData @Inject constructor(private val sharedPreferences: PreferencesManager) {

    fun saveIpAddress(address: String) {
        sharedPreferences.saveValidAddress(address)
    }

    /**
     * Returns an empty string rather than null when nothing has been saved or after
     * removeIpAddress, so callers should treat blank as "no address".
     */
    fun getSavedAddress(): String? {
        return sharedPreferences.getSavedAddress()
    }

    /**
     * Overwrites the stored address with an empty string instead of deleting the key.
     */
    fun removeIpAddress() {
        sharedPreferences.removeValidAddress()
    }

    fun getAutoLoginStatus(): Boolean {
        return sharedPreferences.getAutoLogin()
    }

    fun setAutoLoginStatus(rememberLogin: Boolean) {
        sharedPreferences.setAutoLogin(rememberLogin)
    }

    fun getThemeStatus(): Boolean {
        return sharedPreferences.getDarkModeStatus()
    }

    fun enableDarkMode(isEnabled: Boolean) {
        sharedPreferences.enableDarkMode(isEnabled)
    }

    /**
     * Falls back to DefaultValues.DEFAULT_PORT when no port has been saved.
     */
    fun getPort(): Int {
        return sharedPreferences.getPort()
    }

    fun savePort(port:Int) {
        return sharedPreferences.savePort(port)
    }

    /**
     * Falls back to true when never set.
     */
    fun getBootReceiverState():Boolean{
        return sharedPreferences.getBootReceiverState()
    }

    fun setBootReceiverState(receiverEnabled:Boolean){
        return sharedPreferences.saveBootReceiverState(receiverEnabled)

    }

    /**
     * Returns an empty map when no connection JSON is stored, so the result can be iterated
     * without a null check.
     */
    fun getParsedConnections(): HashMap<String, ByteArray> {
        return sharedPreferences.loadConnections()
    }

    fun saveEditButtonsInfo(editButtons : String){
        sharedPreferences.saveEditButtons(editButtons)
    }
    fun getEditButtonsInfo() : String?{
        return sharedPreferences.getSavedButtons()
    }

    fun markEulaAccepted(isAccepted: Boolean) {
        sharedPreferences.markEulaAccepted(isAccepted)
    }

    fun isEulaAccepted(): Boolean {
        return sharedPreferences.isEulaAccepted()
    }

    fun saveVisiblePage(currentPage: String) {
        sharedPreferences.saveVisiblePage(currentPage)
    }

    fun getVisiblePage(): String? {
        return sharedPreferences.getVisiblePage()
    }

    /**
     * Only a boolean survives: true when the value equals the lowercased IPO provider constant,
     * which is what isIPOProvider later reports.
     */
    fun saveUserProvider(userProvider: String) {
        sharedPreferences.saveUserProvider(userProvider)
    }

    fun isIPOProvider(): Boolean {
        return sharedPreferences.isIPOProvider()
    }

    fun saveFwdBusyNumberConfigured(isConfigured: Boolean) {
        sharedPreferences.saveFwdBusyNumberConfigured(isConfigured)
    }

    fun getFwdBusyNumberConfigured(): Boolean {
        return sharedPreferences.getFwdBusyNumberConfigured()
    }

    fun saveFwdNumberConfigured(isConfigured: Boolean) {
        sharedPreferences.saveFwdNumberConfigured(isConfigured)
    }

    fun getFwdNumberConfigured(): Boolean {
        return sharedPreferences.getFwdNumberConfigured()
    }

    /**
     * Saved as a set, so duplicates and order are lost; ["a", "a", "b"] comes back as a set
     * holding "a" and "b".
     */
    fun saveRingbackList(list: List<String>) {
        sharedPreferences.saveRingBackList(list)
    }
    /**
     * Returns an empty set when no list has been saved.
     */
    fun getRingbackList() : Set<String>? {
        return sharedPreferences.getRingBackList()
    }

    fun saveThemeChanged(themeChanged: Boolean) {
        sharedPreferences.saveThemeChanged(themeChanged)
    }

    fun getThemeChanged(): Boolean {
        return sharedPreferences.getThemeChanged()
    }


}
