/*
 * Dialog offering three choices for a device connection: save it, use it once, or cancel.
 * newInstance packs an address and a flag into the arguments, and onCreate reads them back and
 * gets the activity-scoped ConnectViewModel. Each choice calls at most one view model request and
 * then dismisses the dialog. When the flag is true, creating the view also sends a port request
 * broadcast.
 */
package com.jaltatia.vantageremote.view.ui

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants.PORT_REQUEST_INTENT_ACTION
import com.jaltatia.vantageremote.viewModel.ConnectViewModel

class RememberDialogFragment : DialogFragment() {
    private lateinit var connectViewModel: ConnectViewModel
    private var unbinder: Unbinder? = null

    private var deviceIpAddress = ""
    /**
     * Nullable because getBoolean is reached through a safe call on arguments.
     */
    private var thisDevice: Boolean? = false

    @BindView(R.id.rememberIpAddress)
    lateinit var rememberIpAddressTextView: TextView

    @BindView(R.id.oneTimeUse)
    lateinit var oneTimeUseTextView: TextView

    @BindView(R.id.cancelAction)
    lateinit var cancelAction: TextView

    companion object {
        private const val THIS_DEVICE = "this_device"
        private const val IP_ADDRESS = "ip_address"
        const val DIALOG_NEED_TO_CONNECT = "dialog_remember"

        /**
         * Leaving thisDevice at its default of false means no port broadcast is sent.
         */
        fun newInstance(ipAddress: String, thisDevice: Boolean = false) = RememberDialogFragment().apply {
            arguments = Bundle().apply {
                putString(IP_ADDRESS, ipAddress)
                putBoolean(THIS_DEVICE, thisDevice)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Throws when no activity is attached, since the view model must be shared with it.
        connectViewModel = activity?.let {
            ViewModelProviders.of(it).get(ConnectViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        deviceIpAddress = arguments?.get(IP_ADDRESS).toString()
        thisDevice = arguments?.getBoolean(THIS_DEVICE)


    }

    override fun onStart() {
        super.onStart()
        val size = Point()
        // If the dialog, window or display is null, size stays at 0 and so does the width.
        val display = dialog?.window?.windowManager?.defaultDisplay
        display?.getSize(size)
        val width: Int = size.x
        // For example, a 1080 px wide display gives a dialog 918 px wide whose height wraps its
        // content; this is done here because the dialog window exists by onStart.
        dialog?.window?.setLayout((width * 0.85).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_fragment_remember, container, false)
        unbinder = ButterKnife.bind(this, view)

        rememberIpAddressTextView.setOnClickListener {
            connectViewModel.requestSaveConnection()
            dismiss()
        }

        oneTimeUseTextView.setOnClickListener {
            connectViewModel.requestOneTimeConnection()
            dismiss()
        }

        cancelAction.setOnClickListener {
            dismiss()
        }
        // Runs on every view creation, so a recreated dialog broadcasts again.
        requestPort()
        return view

    }

    private fun requestPort() {
        // The broadcast goes out only when the flag is true.
        if (thisDevice!!) {
            val intent = Intent(PORT_REQUEST_INTENT_ACTION)
            activity?.sendBroadcast(intent)
        }
    }
}
