/*
 * Swaps the fragment in the main container for a chosen Screen, and offers small helpers for the
 * keyboard, display height and action bar. changeScreen gets a new fragment from getScreenFragment
 * on every call, replaces whatever the container holds and commits. It can also record the step on
 * the back stack, so Back returns to the previous screen.
 */
package com.jaltatia.vantageremote.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.view.ui.AboutFragment
import com.jaltatia.vantageremote.view.ui.ButtonsMainFragment
import com.jaltatia.vantageremote.view.ui.ConnectFragment
import com.jaltatia.vantageremote.view.ui.EditLayoutFragment
import com.jaltatia.vantageremote.view.ui.MainLegalFragment
import com.jaltatia.vantageremote.view.ui.SettingsFragment
import com.jaltatia.vantageremote.view.ui.SupportFragment

class ScreenUtils {
    companion object {
        fun changeScreen(fragmentManager: FragmentManager, selectedScreen: Screen, addToBackStack: Boolean = false) {
            val transaction = fragmentManager.beginTransaction()
            // A new fragment instance is created each time, so no fragment state carries over
            // between visits.
            transaction.replace(R.id.main_container, getScreenFragment(selectedScreen))
            if (addToBackStack) transaction.addToBackStack(null)
            // commit schedules the transaction rather than running it at once.
            transaction.commit()
        }

        private fun getScreenFragment(selectedScreen: Screen): Fragment {
            // The when is exhaustive over Screen, so adding a Screen value requires a new branch
            // here.
            return when (selectedScreen) {
                Screen.CONNECT -> ConnectFragment()
                Screen.BUTTONS -> ButtonsMainFragment()
                Screen.OPTIONS -> SettingsFragment()
                Screen.EDIT_LAYOUT -> EditLayoutFragment()
                Screen.LEGAL -> MainLegalFragment()
                Screen.SUPPORT -> SupportFragment()
                Screen.ABOUT -> AboutFragment()
            }
        }

        fun hideKeyboard(activity: Activity) {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val currentFocusedView = activity.currentFocus
            // When nothing has focus, a new View of the activity supplies the token, so the call
            // still gets a non-null view.
            inputManager.hideSoftInputFromWindow((currentFocusedView ?: View(activity)).windowToken, 0)
        }

        fun getDisplayHeight(activity: Activity): Int {
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            return metrics.heightPixels
        }

        fun showActionBar(supportActionBar: ActionBar?, shouldShow: Boolean) {
            // A null action bar makes this a no-op.
            if (shouldShow) supportActionBar?.show() else supportActionBar?.hide()
        }

        fun showBackArrow(supportActionBar: ActionBar?, shouldShow: Boolean) {
            supportActionBar?.setDisplayHomeAsUpEnabled(shouldShow)
            supportActionBar?.setDisplayShowHomeEnabled(shouldShow)
        }
    }
}
