/*
 * Asks the user for an extension in a dialog whose header text comes from a string resource id in
 * the arguments. newInstance stores that id. onCreateView inflates and binds the layout, sets the
 * header, and wires the Send and Cancel buttons. Send passes the typed text to the registered
 * AddExtensionCallback, logs it and dismisses the dialog; Cancel only dismisses it.
 */
package com.jaltatia.vantageremote.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.view.callback.AddExtensionCallback
import com.jaltatia.vantageremote.viewModel.FeatureButtonsViewModel
import com.google.android.material.textfield.TextInputEditText
import timber.log.Timber

class ExtensionEditDialogFragment : DialogFragment() {
    private lateinit var unbinder: Unbinder

    /**
     * Fetched in onCreate from the hosting activity's scope, so the instance is shared with that
     * activity; nothing else in this class reads it.
     */
    private lateinit var featureButtonsViewModel: FeatureButtonsViewModel
    private var addExtensionCallback: AddExtensionCallback? = null

    @BindView(R.id.extension)
    lateinit var extensionEditText: TextInputEditText

    @BindView(R.id.extensionHeader)
    lateinit var extensionTitle: AppCompatTextView

    @BindView(R.id.sendButtonRequest)
    lateinit var sendButtonRequestTextView: AppCompatButton

    @BindView(R.id.cancelRequest)
    lateinit var cancelButtonRequestTextView: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no activity when onCreate runs.
        featureButtonsViewModel = ViewModelProviders.of(
                activity ?: throw Exception("Invalid Activity")
        ).get(FeatureButtonsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_extension_edit, container, false)
        unbinder = ButterKnife.bind(this, view)

        arguments?.apply {
            // Both key constants hold the same string, so this reads the resource id that
            // newInstance stored under DIALOG_MESSAGE.
            extensionTitle.setText(this.getInt(DIALOG_EXTENSION_INPUT))
        }

        sendButtonRequestTextView.setOnClickListener {
            // With no callback registered the text is dropped, though the dialog still logs it and
            // closes.
            addExtensionCallback?.sendFeatureButtonRequest("${extensionEditText.text}")
            Timber.d("Entered extension is: %s", "${extensionEditText.text}")
            this.dismiss()
        }
        cancelButtonRequestTextView.setOnClickListener {
            this.dismiss()
        }

        return view
    }

    override fun onDestroy() {
        // Cleared so the dialog keeps no reference to the caller once it is destroyed.
        addExtensionCallback = null
        super.onDestroy()
    }

    fun registerAddExtensionCallback(callback: AddExtensionCallback) {
        this.addExtensionCallback = callback
    }

    companion object {
        const val DIALOG_EXTENSION_INPUT = "dialog_extension"
        const val DIALOG_MESSAGE = "dialog_extension"

        /**
         * extensionInputDialogText is read back as a string resource id and passed to setText on
         * the header.
         */
        fun newInstance(extensionInputDialogText: Int): ExtensionEditDialogFragment {
            val args = Bundle()
            args.putInt(DIALOG_MESSAGE, extensionInputDialogText)

            val fragment = ExtensionEditDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
