/*
 * Shows the about screen as a preference list loaded from XML. It fills the version and build time
 * summaries from BuildConfig, adds dividers between rows and shows the action bar back arrow.
 */
package com.jaltatia.vantageremote.view.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.DividerItemDecoration

import com.jaltatia.vantageremote.BuildConfig
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.utils.ScreenUtils
import java.util.Locale

class AboutFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.user_about, rootKey)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        context?.run {
            listView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

            // The cast assumes the host is an AppCompatActivity and fails otherwise.
            if (this@AboutFragment.isAdded) {
                ScreenUtils.showBackArrow((activity as AppCompatActivity).supportActionBar, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Preference keys are the lowercase enum names, so VERSION looks up "version" and
        // BUILD_DATE looks up "build_date".
        val versionKey = AboutItem.VERSION.toString().lowercase(Locale.ROOT)
        // This works in onCreate because super.onCreate has already called onCreatePreferences.
        // The !! throws if the XML has no preference with this key.
        findPreference<Preference>(versionKey)!!
                .summary = BuildConfig.VERSION_NAME
        val buildDateKey = AboutItem.BUILD_DATE.toString().lowercase(Locale.ROOT)
        findPreference<Preference>(buildDateKey)!!
                .summary = BuildConfig.buildTime.toString()
    }

    enum class AboutItem {
        VERSION,
        BUILD_DATE
    }
}
