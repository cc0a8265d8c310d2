/*
 * Shows the support menu loaded from an XML preference resource, with dividers between items and a
 * back arrow in the action bar. A click on an item whose key matches ABOUT or LEGAL opens the
 * matching screen through MainActivity. Any other key is reported as not handled.
 */
package com.jaltatia.vantageremote.view.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.utils.ScreenUtils

class SupportFragment : PreferenceFragmentCompat() {

    enum class SupportItem {
        ABOUT,
        LEGAL
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        setPreferencesFromResource(R.xml.support_preference, rootKey)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        context?.let {
            listView.addItemDecoration(DividerItemDecoration(it, DividerItemDecoration.VERTICAL))

            // Casts the activity to AppCompatActivity to reach its action bar.
            if (isAdded) {
                ScreenUtils.showBackArrow((activity as AppCompatActivity).supportActionBar, true)
            }
        }
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {

        // The key is upper-cased to match the enum names, for example "about" becomes "ABOUT".
        return when (preference?.key?.toUpperCase()) {
            SupportItem.ABOUT.toString() -> {
                if (isAdded) {
                    (activity as MainActivity).openAboutScreen()
                }
                // The click counts as handled even when the fragment is detached and nothing
                // opens.
                true
            }
            SupportItem.LEGAL.toString() -> {
                if (isAdded) {
                    (activity as MainActivity).openLegalScreen()
                }
                true
            }
            else -> {
                false
            }
        }
    }
}
