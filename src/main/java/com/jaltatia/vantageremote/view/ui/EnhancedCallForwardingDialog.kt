/*
 * Shows and edits three call-forwarding rules (unconditional, busy, no answer), each with internal
 * and external destination fields and an enable switch for each. newInstance serialises a
 * FeatureButton to JSON in the arguments. onViewCreated parses that JSON into a new object and
 * copies each non-null rule into its row of views. On OK, each row's four views are read back into
 * fresh rule objects and stored on the parsed button, which goes to the registered callback before
 * the dialog closes. Cancel closes the dialog without calling back.
 */
package com.jaltatia.vantageremote.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.model.CallForwardingStatusCSDK
import com.jaltatia.vantageremote.model.EnhancedCallForwardingStatusCSDK
import com.jaltatia.vantageremote.model.FeatureButton
import com.jaltatia.vantageremote.view.callback.EditedEnhancedCallForwardingStatusCallback
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.GsonBuilder

/** Dialog containing Enhanced Call Forwarding status */
class EnhancedCallForwardingDialog : DialogFragment()
{
    @BindView(R.id.uncond_inter_et)
    lateinit var uncInterET: TextInputEditText

    @BindView(R.id.uncond_exter_et)
    lateinit var uncExterET: TextInputEditText

    @BindView(R.id.uncond_inter_switch)
    lateinit var uncInterSwitch: Switch

    @BindView(R.id.uncond_exter_switch)
    lateinit var uncExterSwitch: Switch

    @BindView(R.id.busy_inter_et)
    lateinit var busyInterET: TextInputEditText

    @BindView(R.id.busy_exter_et)
    lateinit var busyExterET: TextInputEditText

    @BindView(R.id.busy_inter_switch)
    lateinit var busyInterSwitch: Switch

    @BindView(R.id.busy_exter_switch)
    lateinit var busyExterSwitch: Switch

    @BindView(R.id.no_answ_inter_et)
    lateinit var noAnswInterET: TextInputEditText

    @BindView(R.id.no_answ_exter_et)
    lateinit var noAnswExterET: TextInputEditText

    @BindView(R.id.no_answ_inter_switch)
    lateinit var noAnswInterSwitch: Switch

    @BindView(R.id.no_answ_exter_switch)
    lateinit var noAnswExterSwitch: Switch

    /**
     * Set in onCreateView and released in onDestroy.
     */
    private lateinit var unbinder: Unbinder
    /**
     * Parsed from the arguments in onViewCreated; onOkClicked writes the edited status back onto
     * it before handing it to the callback.
     */
    private lateinit var featureButton: FeatureButton
    /**
     * Optional: it stays null unless registerCallback is called, and is cleared in onDestroy so
     * the dialog holds no reference to it afterwards.
     */
    private var callback: EditedEnhancedCallForwardingStatusCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {

        val view = inflater.inflate(R.layout.dialog_enhanced_call_fwd_status, container, false)
        // Binding must happen before the view is returned, because onViewCreated and the click
        // handlers read the bound fields.
        unbinder = ButterKnife.bind(this, view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        if (arguments != null)
        {
            // The button arrives as JSON under FEATURE_BUTTON_JSON_EXTRA, so the parsed object is
            // separate from the one the caller passed to newInstance.
            val gsonJson = requireArguments().getString(FEATURE_BUTTON_JSON_EXTRA)
            featureButton = GsonBuilder()
                    .create()
                    .fromJson(gsonJson, FeatureButton::class.java)
        }

        // If the whole status or any single rule within it is missing, that row keeps the values
        // from the layout.
        val enhancedCallFwdStatus = featureButton.mEnhancedCallForwardingStatus
        if (enhancedCallFwdStatus != null)
        {
            val uncFwd = enhancedCallFwdStatus.mUnconditionalCallForwardingStatus
            if (uncFwd != null)
            {
                setFwdLine(uncInterET, uncExterET, uncInterSwitch, uncExterSwitch, uncFwd)
            }

            val busyFwd = enhancedCallFwdStatus.mBusyCallForwardingStatus
            if (busyFwd != null)
            {
                setFwdLine(busyInterET, busyExterET, busyInterSwitch, busyExterSwitch, busyFwd)
            }

            val reNoAnswFwd = enhancedCallFwdStatus.mNoReplyCallForwardingStatus
            if (reNoAnswFwd != null)
            {
                setFwdLine(noAnswInterET, noAnswExterET, noAnswInterSwitch, noAnswExterSwitch, reNoAnswFwd)
            }
        }
    }

    override fun onDestroy()
    {
        callback = null
        unbinder.unbind()
        super.onDestroy()
    }

    /**
     * All three rules are built from the views whether or not they were filled from the button, so
     * a rule that was null comes back as an object holding the row's current text and switch
     * states.
     */
    @OnClick(R.id.ok)
    fun onOkClicked()
    {
        val updatedUncFwd = getFwdLine(uncInterET, uncExterET, uncInterSwitch, uncExterSwitch)
        val updatedBusyFwd = getFwdLine(busyInterET, busyExterET, busyInterSwitch, busyExterSwitch)
        val updatedNoAnswFwd = getFwdLine(noAnswInterET, noAnswExterET, noAnswInterSwitch, noAnswExterSwitch)
        val updatedEnhancedCallFwdStatus = EnhancedCallForwardingStatusCSDK(updatedUncFwd, updatedBusyFwd, updatedNoAnswFwd)
        // Replaces the whole status on the parsed copy; every other field of the button keeps the
        // value it had in the arguments.
        featureButton.mEnhancedCallForwardingStatus = updatedEnhancedCallFwdStatus

        callback?.onEditedEnhancedCallForwardingStatus(featureButton)

        dismiss()
    }

    @OnClick(R.id.cancel)
    fun onCancelClicked()
    {
        dismiss()
    }

    /**
     * Call this after creating the dialog; without it, OK still updates featureButton but nothing
     * is notified.
     */
    fun registerCallback(callback: EditedEnhancedCallForwardingStatusCallback)
    {
        this.callback = callback
    }

    /**
     * Copies one rule into its row: the destinations into the text fields and the enable flags
     * into the switches.
     */
    private fun setFwdLine(
            interET: TextInputEditText,
            exterET: TextInputEditText,
            interSwitch: Switch,
            exterSwitch: Switch,
            fwdStatus: CallForwardingStatusCSDK
    )
    {
        interET.setText(fwdStatus.mDestinationForInternalForwardCalls)
        exterET.setText(fwdStatus.mDestinationForExternalForwardCalls)
        interSwitch.isChecked = fwdStatus.mInternalForwardEnabled
        exterSwitch.isChecked = fwdStatus.mExternalForwardEnabled
    }

    /**
     * Inverse of setFwdLine; the string templates turn each field's editable text into a plain
     * String, so an empty field gives an empty destination.
     */
    private fun getFwdLine(
            interET: TextInputEditText,
            exterET: TextInputEditText,
            interSwitch: Switch,
            exterSwitch: Switch
    ): CallForwardingStatusCSDK
    {
        return CallForwardingStatusCSDK(
                interSwitch.isChecked,
                "${interET.text}",
                exterSwitch.isChecked,
                "${exterET.text}"
        )
    }


    companion object
    {
        const val FEATURE_BUTTON_JSON_EXTRA = "feature_button_json"
        const val TAG = "EnhancedCallForwardingDialog"

        // Stores the button as JSON rather than as an object, so the argument Bundle holds a
        // single string.
        fun newInstance(selectedButton: FeatureButton): EnhancedCallForwardingDialog
        {
            val gson = GsonBuilder().create()
            val selectedButtonJsonString = gson.toJson(selectedButton)

            val args = Bundle()
            args.putString(FEATURE_BUTTON_JSON_EXTRA, selectedButtonJsonString)

            val fragment = EnhancedCallForwardingDialog()
            fragment.arguments = args
            return fragment
        }
    }

}
