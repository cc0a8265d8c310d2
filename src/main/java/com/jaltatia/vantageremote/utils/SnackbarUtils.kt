/*
 * Shows a long Snackbar on the given view and logs the text; nothing happens if either the view or
 * the text is null.
 */
package com.jaltatia.vantageremote.utils

import android.view.View
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber

object SnackbarUtils {
    fun showSnackbar(v: View?, snackbarText: String?)
    {
        v?.let {
            snackbarText?.let {
                Snackbar.make(v, snackbarText, Snackbar.LENGTH_LONG).show()
                Timber.d(snackbarText)
            }
        }
    }

}
