/*
 * Backs the EULA screen: it reports whether the EULA still needs showing, records acceptance,
 * signals a decline, and converts the HTML EULA into plain text off the main thread before
 * publishing it.
 */
package com.jaltatia.vantageremote.viewModel

import android.os.Build
import android.text.Html

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.jaltatia.vantageremote.Event
import com.jaltatia.vantageremote.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainLegalViewModel : BaseViewModel() {

    private val declineEulaEvent = MutableLiveData<Event<Int>>()
    val declineEula: LiveData<Event<Int>>
        get() = declineEulaEvent

    private val eulaUpdatedTextEvent = MutableLiveData<String>()
    val eulaUpdatedText : LiveData<String> = eulaUpdatedTextEvent

    fun declineEulaEvent() {
        declineEulaEvent.value = Event(R.string.eula_decline_event)
    }

    fun shouldDisplay() : Boolean  = !repository.isEulaAccepted()

    fun markEulaAccepted() {
        repository.markEulaAccepted()
    }

    fun launchEulaLoad(eulaText : String) {
        // Runs on viewModelScope, so the load is cancelled when the model is cleared, and the
        // result is set back on the main dispatcher.
        viewModelScope.launch {
            var convertedText = convertToText(eulaText)
            eulaUpdatedTextEvent.value = convertedText
        }
    }

    private suspend fun convertToText(eulaText : String) : String {
        return withContext(Dispatchers.IO) {
            // API 24 and up takes the mode flag; older versions use the one-argument form.
            // toString drops the styling spans, leaving plain text.
            when {
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) -> {
                    Html.fromHtml(eulaText, Html.FROM_HTML_MODE_COMPACT).toString()
                }
                else -> {
                    Html.fromHtml(eulaText).toString()
                }
            }
        }
    }
}
