/*
 * Builds the settings screen in code. It has a dark-theme switch, a start-on-boot switch and a
 * list for choosing the visible page. The boot switch is added only when automatic pairing is not
 * available. Clicks on the two switches go to onPreferenceTreeClick, which flips the value stored
 * by SettingsViewModel, using that stored value rather than the switch's own. The page choice is
 * saved by a change listener. SettingsViewModel and ConnectViewModel are scoped to this fragment.
 * FeatureButtonsViewModel is scoped to the host activity and is set in onCreate, which throws when
 * there is no activity.
 */
package com.jaltatia.vantageremote.view.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.lifecycle.ViewModelProviders
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.constants.PAGES
import com.jaltatia.vantageremote.constants.VisiblePage
import com.jaltatia.vantageremote.data.remote.CommUtil
import com.jaltatia.vantageremote.viewModel.ConnectViewModel
import com.jaltatia.vantageremote.viewModel.FeatureButtonsViewModel
import com.jaltatia.vantageremote.viewModel.SettingsViewModel
import timber.log.Timber

class SettingsFragment : PreferenceFragmentCompat() {

    private val settingsViewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    private val connectViewModel: ConnectViewModel by lazy {
        ViewModelProviders.of(this).get(ConnectViewModel::class.java)
    }

    private var featureButtonsViewModel: FeatureButtonsViewModel? = null

    private lateinit var pagePreference: ListPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Scoped to the activity, so other fragments in the same activity get the same instance.
        featureButtonsViewModel = activity?.let { ViewModelProviders.of(it).get(FeatureButtonsViewModel::class.java) }
            ?: throw Exception("Invalid Activity")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = preferenceManager.context
        val screen = preferenceManager.createPreferenceScreen(context)
        val automaticParingAvailable = CommUtil.isAutomaticParingAvailable(requireContext())

        screen.addPreference(SwitchPreferenceCompat(context).apply {
            key = KEY_CHANGE_THEME
            title = getString(R.string.enable_dark_theme)
        })

        // When automatic pairing is available, the boot switch is left out, so the
        // KEY_START_ON_BOOT click branch cannot run.
        if (!automaticParingAvailable) {
            screen.addPreference(SwitchPreferenceCompat(context).apply {
                key = KEY_START_ON_BOOT
                setDefaultValue(true)
                title = getString(R.string.open_application_on_device_boot)
            })
        }

        pagePreference = ListPreference(context).apply {
            key = KEY_SHOW_PAGE
            title = getText(R.string.visible_page)
            val stringArray = resources.getStringArray(R.array.pages)
            entries = stringArray
            // Entries and entryValues are paired by index, so the order of PAGES must match the
            // order of R.array.pages.
            entryValues = PAGES
            setDefaultValue(VisiblePage.ALL.toString())
            this.negativeButtonText = ""
            // Saves the chosen value, then finds its label by its index in PAGES; a value missing
            // from PAGES gives index -1 and throws. Returning true lets the preference keep the
            // new value.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                saveVisiblePage(newValue as String)
                preference.summary = stringArray[PAGES.indexOf(newValue)]
                true
            }
            // The first summary comes from the page stored in the view model, not from the
            // preference's own value.
            this.summary = stringArray[PAGES.indexOf(settingsViewModel.getVisiblePage())]
        }
        screen.addPreference(pagePreference)

        preferenceScreen = screen
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {

        return when (preference?.key) {
            KEY_CHANGE_THEME -> {
                handleThemeChange()
                true
            }

            KEY_START_ON_BOOT -> {
                enableStartOnBoot()
                true
            }

            else -> {
                false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any menu items added by the activity or by other fragments while settings are on
        // screen.
        menu.clear()
    }

    /**
     * Saves the flipped theme before recreate, so the recreated activity reads the new mode. It
     * also records the change through ConnectViewModel.
     */
    private fun handleThemeChange() {
        val themeMode = settingsViewModel.getThemeStatus()
        settingsViewModel.saveDarkMode(!themeMode)

        activity?.onBackPressed()
        connectViewModel.saveChangedTheme(true)
        activity?.recreate()
    }

    private fun enableStartOnBoot() {
        val state = settingsViewModel.getStartOnBoot()
        settingsViewModel.saveStartOnBoot(!state) // Give correct state (opposite state) instead of use state from shared prefs
        Timber.tag(TAG).i("Change start on boot state to %s", !state)
    }

    private fun saveVisiblePage(visiblePage: String) {
        settingsViewModel.saveVisiblePage(visiblePage)
    }

    companion object {

        const val TAG = "SettingsFragment"
        const val KEY_CHANGE_THEME = "changeTheme"
        const val KEY_START_ON_BOOT = "enableBootStart"
        const val KEY_SHOW_PAGE = "showPage"
    }
}
