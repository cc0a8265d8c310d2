/*
 * Settings screen state, read and written directly through the Repository.
 */
package com.jaltatia.vantageremote.viewModel

class SettingsViewModel : BaseViewModel() {

    fun saveDarkMode(isDarkModeEnabled: Boolean) { repository.saveThemeStatus(isDarkModeEnabled) }

    fun getThemeStatus(): Boolean { return repository.getThemeStatus() }

    fun saveStartOnBoot(shouldStartOnBoot: Boolean) { repository.saveBootReceiverStatus(shouldStartOnBoot) }

    fun getStartOnBoot(): Boolean { return repository.getBootReceiverStatus() }

    fun saveVisiblePage(currentPage: String) { repository.saveVisiblePage(currentPage) }

    /**
     * The !! throws NullPointerException if no visible page is stored yet, so one must be saved
     * first.
     */
    fun getVisiblePage(): String { return repository.getVisiblePage()!! }

}
