/*
 * Edits the call forwarding status of one feature button in a dialog and hands the edited button
 * back through a registered callback. newInstance stores the button as Gson JSON in the arguments,
 * and onCreateView decodes a separate copy from it. onCreateView then either shows a red warning
 * with the number field hidden, or fills in the title, number field and deactivate button. On that
 * second path setupDeactivateButton already replaces the copy's status with a deactivated variant,
 * so the Deactivate button only has to send it. The OK path rebuilds the status from that replaced
 * value using the typed number, while Cancel only dismisses.
 */
package com.jaltatia.vantageremote.view.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.constants.EMPTY_STRING
import com.jaltatia.vantageremote.model.CallForwardingStatusCSDK
import com.jaltatia.vantageremote.model.EnhancedCallForwardingStatusCSDK
import com.jaltatia.vantageremote.model.FeatureButton
import com.jaltatia.vantageremote.model.FeatureTypeCsdk
import com.jaltatia.vantageremote.view.callback.EditedEnhancedCallForwardingStatusCallback
import com.jaltatia.vantageremote.viewModel.FeatureButtonsViewModel
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.GsonBuilder

import timber.log.Timber

/**
 * Must be created through newInstance: onCreateView reads featureButton only from the arguments,
 * and without them the lateinit field stays unset and the first read throws.
 */
class IPOCallForwardingDialog: DialogFragment() {
    /**
     * These views are injected by ButterKnife.bind in onCreateView, so nothing may touch them
     * before that call.
     */
    @BindView(R.id.sendButtonRequest)
    lateinit var sendButtonRequestTextView: AppCompatButton

    @BindView(R.id.deactivateRequest)
    lateinit var  deactivateRequest: AppCompatButton

    @BindView(R.id.cancelRequest)
    lateinit var  cancelButtonRequestTextView: AppCompatButton

    @BindView(R.id.extensionHeader)
    lateinit var  extensionTitle: AppCompatTextView

    @BindView(R.id.extension)
    lateinit var  extensionEditText: TextInputEditText

    /**
     * Holds the binding made in onCreateView and is released in onDestroy.
     */
    private lateinit var  unbinder: Unbinder
    /**
     * Working copy decoded from the arguments. setupDeactivateButton and handleOnClickEvent
     * overwrite its mEnhancedCallForwardingStatus, and this same object is what the callback
     * receives.
     */
    private lateinit var  featureButton: FeatureButton

    /**
     * Scoped to the hosting activity, so its fwdNumberConfigured and fwdBusyNumberConfigured flags
     * are shared with every other user of FeatureButtonsViewModel obtained from that activity.
     */
    private lateinit var featureButtonsViewModel: FeatureButtonsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragmentActivity = activity
        // Throws when the fragment has no activity, so the view model is always set once onCreate
        // returns.
        featureButtonsViewModel =
            fragmentActivity?.let { ViewModelProviders.of(it).get(FeatureButtonsViewModel::class.java) }
                ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v: View = inflater.inflate(R.layout.dialog_extension_edit,container,false)
        unbinder = ButterKnife.bind(this, v)

        if (arguments != null) {
            featureButton = GsonBuilder().create().fromJson(
                requireArguments().getString(FEATURE_BUTTON_JSON_EXTRA),
                FeatureButton::class.java
            )
        }

        // The button label is fixed here in code, whatever text the layout gives it.
        sendButtonRequestTextView.text = "Ok"

        // No number set for this feature while a forwarding number is configured: show the warning
        if (((getFwdNumber().isEmpty() && featureButton.mFeature == FeatureTypeCsdk.FORWARD_ALL_CALLS) ||
            (getFwdBusyNumber().isEmpty() && (featureButton.mFeature == FeatureTypeCsdk.FORWARD_BUSY_CALL || featureButton.mFeature == FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS))) && (featureButtonsViewModel.fwdBusyNumberConfigured || featureButtonsViewModel.fwdNumberConfigured)){

            // Example: FORWARD_BUSY_CALL with an empty mDestination and an empty busy destination,
            // while fwdNumberConfigured is true, lands here. The field is hidden and the title
            // shows the warning.
            setWarning(extensionEditText,featureButton)
            // setFwdLine is not called on this path, so the OK button is enabled only if the field
            // already holds text.
            setEnterButtonEnabledOrDisabled(featureButton.mFeature)
        } else {
            // setFwdLine must run before setupDeactivateButton. The latter replaces the status
            // and, for FORWARD_NUMBER and FORWARD_BUSY_NUMBER, blanks the destinations that
            // getFwdNumber and getFwdBusyNumber fall back to.
            setDialogTitle(featureButton.mFeature)
            setFwdLine(extensionEditText, featureButton)
            enableDisableEditText(extensionEditText,featureButton)
            setupDeactivateButton()
        }

        return v
    }

    override fun onDestroy() {
        // A recreated instance of this dialog starts with no callback, so results reach a caller
        // only if it registers again.
        callback = null
        unbinder.unbind()
        super.onDestroy()
    }

    /**
     * Decides whether Deactivate is shown and, in the same step, stores the status that pressing
     * it will send. Slots other than the feature's own are passed through unchanged.
     */
    private fun setupDeactivateButton(){
        val ce : EnhancedCallForwardingStatusCSDK? = featureButton.mEnhancedCallForwardingStatus
        when(featureButton.mFeature){
            FeatureTypeCsdk.FORWARD_ALL_CALLS -> {

                // Visibility changes only when the enabled flag is non-null; otherwise the
                // layout's visibility stays.
                ce?.mUnconditionalCallForwardingStatus?.mInternalForwardEnabled?.let { deactivateRequest.setVisibility( if (it == true) View.VISIBLE else View.GONE) }
                // The unconditional slot is switched off but keeps its destination, so turning it
                // back on later can reuse the number.
                featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                    deactivateEnhancedCallForwardingStatus(ce?.mUnconditionalCallForwardingStatus),
                    getBusyCallForwarding(ce),
                    getNoAnswerCallForwarding(ce)
                )
            }
            FeatureTypeCsdk.FORWARD_NUMBER -> {
                // Example: destination "2001" with forwarding disabled shows Deactivate; with
                // forwarding enabled it is hidden. The !! operators require the unconditional
                // status, its destination and its flag to be non-null.
                val showDeactivate: Boolean = (ce?.mUnconditionalCallForwardingStatus?.mDestinationForInternalForwardCalls?.isNotEmpty()!! &&
                        ce!!.mUnconditionalCallForwardingStatus?.mInternalForwardEnabled!! == false)

                deactivateRequest.setVisibility( if (showDeactivate) View.VISIBLE else View.GONE)

                // removeFwdNumber keeps the enabled flag but empties the destination, so this
                // deactivation removes the number rather than switching forwarding off.
                featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                    removeFwdNumber(ce?.mUnconditionalCallForwardingStatus),
                    getBusyCallForwarding(ce),
                    getNoAnswerCallForwarding(ce)
                )
            }
            FeatureTypeCsdk.FORWARD_BUSY_NUMBER -> {
                // Shown only when a busy number exists and neither busy nor no-answer forwarding
                // is enabled, because both slots use that number.
                val showDeactivate: Boolean = (ce?.mBusyCallForwardingStatus?.mDestinationForInternalForwardCalls?.isNotEmpty()!! &&
                        ce!!.mBusyCallForwardingStatus.mInternalForwardEnabled == false && ce.mNoReplyCallForwardingStatus.mInternalForwardEnabled == false)

                deactivateRequest.setVisibility( if (showDeactivate) View.VISIBLE else View.GONE)

                // Both the busy and the no-reply destinations are cleared, since the busy number
                // serves both.
                featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                    getUnconditionalCallForwarding(ce),
                    removeFwdNumber(ce?.mBusyCallForwardingStatus),
                    removeFwdNumber(ce?.mNoReplyCallForwardingStatus)
                )
            }
            FeatureTypeCsdk.FORWARD_BUSY_CALL -> {
                // Same pattern as FORWARD_ALL_CALLS, applied to the busy slot; the no-answer case
                // below does the same for the no-reply slot.
                ce?.mBusyCallForwardingStatus?.mInternalForwardEnabled?.let { deactivateRequest.setVisibility( if (it == true) View.VISIBLE else View.GONE) }
                featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                    getUnconditionalCallForwarding(ce),
                    deactivateEnhancedCallForwardingStatus(ce?.mBusyCallForwardingStatus),
                    getNoAnswerCallForwarding(ce)
                )
            }
            FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS -> {
                ce?.mNoReplyCallForwardingStatus?.mInternalForwardEnabled?.let { deactivateRequest.setVisibility( if (it == true) View.VISIBLE else View.GONE) }
                featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                    getUnconditionalCallForwarding(ce),
                    getBusyCallForwarding(ce),
                    deactivateEnhancedCallForwardingStatus(ce?.mNoReplyCallForwardingStatus)
                )
            }
            else -> {
                deactivateRequest.setVisibility(View.GONE)
            }
        }

        // Sends the status prepared above as is; handleOnClickEvent is not involved here.
        deactivateRequest.setOnClickListener{
            callback?.onEditedEnhancedCallForwardingStatus(featureButton)
            dismiss()
        }
    }

    /**
     * Features not listed keep the title from the layout.
     */
    private fun setDialogTitle(buttonFeature: FeatureTypeCsdk?){
        when(buttonFeature){
            FeatureTypeCsdk.FORWARD_ALL_CALLS -> {
                extensionTitle.setText(getString(R.string.forward_all_calls_title))
            }
            FeatureTypeCsdk.FORWARD_NUMBER -> {
                extensionTitle.setText(getString(R.string.forward_number_title))
            }
            FeatureTypeCsdk.FORWARD_BUSY_NUMBER -> {
                extensionTitle.setText(getString(R.string.forward_busy_number_title))
            }
            FeatureTypeCsdk.FORWARD_BUSY_CALL -> {
                extensionTitle.setText(getString(R.string.forward_busy_calls_title))
            }
            FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS -> {
                extensionTitle.setText(getString(R.string.forward_no_answer_title))
            }
            FeatureTypeCsdk.CANCEL_ALL_FORWARDING ->{
                extensionTitle.setText(getString(R.string.cancel_all_forwarding_title))
            }
        }
    }

    /**
     * Only the warning path calls this, and the !! requires the field's text to be non-null.
     * Features not listed leave the button untouched.
     */
    private fun setEnterButtonEnabledOrDisabled(buttonFeature: FeatureTypeCsdk?){
        val isNotEmpty = extensionEditText.text?.isNotEmpty()

        when(buttonFeature){
            FeatureTypeCsdk.FORWARD_ALL_CALLS, FeatureTypeCsdk.FORWARD_NUMBER, FeatureTypeCsdk.FORWARD_BUSY_NUMBER, FeatureTypeCsdk.FORWARD_BUSY_CALL, FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS -> {
                sendButtonRequestTextView.isEnabled = (isNotEmpty!!)
                if (isNotEmpty) {
                    // Alpha gives a dimmed look to match the disabled state.
                    sendButtonRequestTextView.setAlpha(1f)
                } else {
                    sendButtonRequestTextView.setAlpha(0.5f)
                }
            }
        }
    }

    /**
     * Both numbers are computed up front even though each feature uses only one, so the
     * preconditions of both getters apply.
     */
    private fun setFwdLine(internalET: TextInputEditText, featureButton: FeatureButton){
        val fwdNumber = getFwdNumber()
        Timber.d("Forward number : $fwdNumber")
        val fwdBusyNumber = getFwdBusyNumber()
        Timber.d("Forward busy number : $fwdBusyNumber")

        when(featureButton.mFeature){
            FeatureTypeCsdk.FORWARD_ALL_CALLS -> {
                internalET.setText(fwdNumber)
            }
            FeatureTypeCsdk.FORWARD_NUMBER -> {
                internalET.setText(fwdNumber)
            }
            FeatureTypeCsdk.FORWARD_BUSY_NUMBER -> {
                internalET.setText(fwdBusyNumber)
            }
            FeatureTypeCsdk.FORWARD_BUSY_CALL -> {
                internalET.setText(fwdBusyNumber)
            }
            FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS -> {
                internalET.setText(fwdBusyNumber)
            }
            // Cancelling all forwarding needs no number, so the field is hidden.
            FeatureTypeCsdk.CANCEL_ALL_FORWARDING -> {
                internalET.setVisibility(View.GONE)
            }
        }
    }

    /**
     * On the path that calls this, the chosen feature's number is always empty, so the field ends
     * up hidden and the title turns into the red warning.
     */
    private fun setWarning(internalET: TextInputEditText, featureButton: FeatureButton){
        val fwd = getFwdNumber().isNotEmpty()
        val fwdBusy = getFwdBusyNumber().isNotEmpty()

        when(featureButton.mFeature) {
            FeatureTypeCsdk.FORWARD_ALL_CALLS -> {
                internalET.setVisibility(if (fwd) View.VISIBLE else View.GONE)
            }
            FeatureTypeCsdk.FORWARD_BUSY_CALL, FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS -> {
                internalET.setVisibility(if (fwdBusy) View.VISIBLE else View.GONE)
            }
        }

        if (featureButton.mFeature == FeatureTypeCsdk.FORWARD_ALL_CALLS && !fwd) {
            extensionTitle.setText(getString(R.string.forwarding_number_warning))
            // Below API 23 the warning text is set but the title color is left unchanged.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                extensionTitle.setTextColor(resources.getColor(R.color.presence_red, context?.theme))
            }
        }

        // Busy-call and no-answer forwarding both depend on the busy number, so they share this
        // check.
        if((featureButton.mFeature == FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS || featureButton.mFeature == FeatureTypeCsdk.FORWARD_BUSY_CALL) && !fwdBusy) {
            extensionTitle.setText(getString(R.string.forwarding_number_warning))
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                extensionTitle.setTextColor(resources.getColor(R.color.presence_red, context?.theme))
            }
        }
    }

    /**
     * Decides whether the number may be typed. Features not listed keep the field's current
     * enabled state.
     */
    private fun enableDisableEditText(internalET: TextInputEditText, featureButton: FeatureButton){
        when(featureButton.mFeature){
            FeatureTypeCsdk.FORWARD_ALL_CALLS, FeatureTypeCsdk.FORWARD_BUSY_CALL, FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS -> {
                // Example: if either number is configured in the view model, the field is locked
                // for these three features and they reuse that number.
                internalET.setEnabled(!featureButtonsViewModel.fwdBusyNumberConfigured && !featureButtonsViewModel.fwdNumberConfigured)
            }
            FeatureTypeCsdk.FORWARD_NUMBER -> {
                // A button that carries its own destination shows that number read-only.
                internalET.setEnabled(featureButton.mDestination.isEmpty())
            }
            FeatureTypeCsdk.FORWARD_BUSY_NUMBER -> {
                internalET.setEnabled(featureButton.mDestination.isEmpty())
            }
            else -> {

            }
        }

        // Keeps the soft keyboard from opening for a field that cannot be edited.
        if (!internalET.isEnabled) {
            hideKeyboard()
        }
    }

    private fun hideKeyboard() {
        Timber.d("hideKeyboard for feature => %s", featureButton.mFeature)

        val currentDialog: Dialog? = this.dialog
        // Does nothing if the dialog or its window is null.
        currentDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * The button's own mDestination wins; otherwise the unconditional destination is used.
     * Example: mDestination "" and an unconditional destination "2001" return "2001", while
     * mDestination "3005" returns "3005".
     */
    private fun getFwdNumber(): String{
        var fwdNumber = EMPTY_STRING
        if ( featureButton.mDestination.isNotEmpty()) {
            fwdNumber = featureButton.mDestination
        } else {
            // When mDestination is empty, the !! requires the status, its unconditional slot and
            // its destination to be non-null.
            if (featureButton.mEnhancedCallForwardingStatus?.mUnconditionalCallForwardingStatus?.mDestinationForInternalForwardCalls?.isEmpty()!!) {
                fwdNumber = EMPTY_STRING
            } else {
                fwdNumber =
                    featureButton.mEnhancedCallForwardingStatus?.mUnconditionalCallForwardingStatus?.mDestinationForInternalForwardCalls!!
            }
        }

        return fwdNumber
    }
    /**
     * Same rule as getFwdNumber but falls back to the busy slot; mDestination takes precedence for
     * both getters.
     */
    private fun getFwdBusyNumber(): String{
        var busyFwdNumber = EMPTY_STRING
        if (featureButton.mDestination.isNotEmpty()) {
            busyFwdNumber = featureButton.mDestination
        } else {
            if (featureButton.mEnhancedCallForwardingStatus?.mBusyCallForwardingStatus?.mDestinationForInternalForwardCalls?.isEmpty()!!) {
                busyFwdNumber = EMPTY_STRING
            } else {
                busyFwdNumber =
                    featureButton.mEnhancedCallForwardingStatus?.mBusyCallForwardingStatus?.mDestinationForInternalForwardCalls!!
            }
        }

        return busyFwdNumber
    }

    /**
     * These three getters pass a slot through unchanged, returning null when the whole status is
     * null.
     */
    private fun getUnconditionalCallForwarding(enhanceForwardingStatus: EnhancedCallForwardingStatusCSDK?): CallForwardingStatusCSDK?{
        return enhanceForwardingStatus?.mUnconditionalCallForwardingStatus
    }

    private fun getBusyCallForwarding(enhanceForwardingStatus: EnhancedCallForwardingStatusCSDK?): CallForwardingStatusCSDK?{
        return enhanceForwardingStatus?.mBusyCallForwardingStatus
    }

    private fun getNoAnswerCallForwarding(enhanceForwardingStatus: EnhancedCallForwardingStatusCSDK?): CallForwardingStatusCSDK?{
        return enhanceForwardingStatus?.mNoReplyCallForwardingStatus
    }

    /**
     * Switches the slot on with the field's current text as its destination.
     */
    private fun activateEnhancedCallForwardingStatus(internalET: TextInputEditText): CallForwardingStatusCSDK{
        return CallForwardingStatusCSDK(true, "${internalET.text}", false, "")
    }

    /**
     * Keeps the enabled flag and empties the destination; the !! requires a non-null input.
     */
    private fun removeFwdNumber(enhanceForwardingStatus: CallForwardingStatusCSDK?): CallForwardingStatusCSDK{
        return CallForwardingStatusCSDK(enhanceForwardingStatus!!.mInternalForwardEnabled, EMPTY_STRING, false, "")
    }

    /**
     * Switches the slot off and keeps its destination, which is null if the input was null.
     */
    private fun deactivateEnhancedCallForwardingStatus(enhanceForwardingStatus: CallForwardingStatusCSDK?): CallForwardingStatusCSDK{
        return CallForwardingStatusCSDK(false, enhanceForwardingStatus?.mDestinationForInternalForwardCalls, false, "")
    }

    /**
     * These three setters keep each slot's current enabled flag and only replace its destination
     * with the typed text. The !! requires that flag to be non-null.
     */
    private fun setUnconditionalCallForwardingNumber(internalET: TextInputEditText): CallForwardingStatusCSDK{
        return CallForwardingStatusCSDK(featureButton.mEnhancedCallForwardingStatus?.mUnconditionalCallForwardingStatus?.mInternalForwardEnabled!!, "${internalET.text}", false, "")
    }

    private fun setBusyCallForwardingNumber(internalET: TextInputEditText): CallForwardingStatusCSDK{
        return CallForwardingStatusCSDK(featureButton.mEnhancedCallForwardingStatus?.mBusyCallForwardingStatus?.mInternalForwardEnabled!!, "${internalET.text}", false, "")
    }

    private fun setNoAnswerCallForwardingNumber(internalET: TextInputEditText): CallForwardingStatusCSDK{
        return CallForwardingStatusCSDK(featureButton.mEnhancedCallForwardingStatus?.mNoReplyCallForwardingStatus?.mInternalForwardEnabled!!, "${internalET.text}", false, "")
    }

    private var callback: EditedEnhancedCallForwardingStatusCallback? = null

    /**
     * Must be called after creating the dialog, or the OK and Deactivate results go nowhere.
     */
    fun registerIpoCallback(callback: EditedEnhancedCallForwardingStatusCallback) {
        this.callback = callback
    }

    @OnClick(R.id.cancelRequest)
    fun onCancelClicked(){
        dismiss()
    }

    @OnClick(R.id.sendButtonRequest)
    fun onOkClicked(){
        handleOnClickEvent()
        callback?.onEditedEnhancedCallForwardingStatus(featureButton)
        dismiss()
    }

    /**
     * ce is the status as left by setupDeactivateButton on the normal path, not as it was decoded.
     * For example, FORWARD_NUMBER reads the enabled flag that removeFwdNumber kept.
     */
    private fun handleOnClickEvent(){
        val ce : EnhancedCallForwardingStatusCSDK? = featureButton.mEnhancedCallForwardingStatus
        when(featureButton.mFeature){
            FeatureTypeCsdk.FORWARD_ALL_CALLS -> {
                featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                    activateEnhancedCallForwardingStatus(extensionEditText),
                    getBusyCallForwarding(ce),
                    getNoAnswerCallForwarding(ce)
                )
            }
            FeatureTypeCsdk.FORWARD_NUMBER -> {
                // When a busy number is already configured, only the unconditional number changes.
                // Otherwise the typed number also becomes the busy and no-answer destination, and
                // each slot keeps its enabled flag.
                if(featureButtonsViewModel.fwdBusyNumberConfigured) {
                    featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                        setUnconditionalCallForwardingNumber(extensionEditText),
                        getBusyCallForwarding(ce),
                        getNoAnswerCallForwarding(ce)
                    )
                }  else {
                    featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                        setUnconditionalCallForwardingNumber(extensionEditText),
                        setBusyCallForwardingNumber(extensionEditText),
                        setNoAnswerCallForwardingNumber(extensionEditText)
                    )
                }
            }
            FeatureTypeCsdk.FORWARD_BUSY_NUMBER -> {
                // Mirrors FORWARD_NUMBER: the unconditional slot also takes the typed number only
                // when no forwarding number is configured.
                if(featureButtonsViewModel.fwdNumberConfigured) {
                    featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                        getUnconditionalCallForwarding(ce),
                        setBusyCallForwardingNumber(extensionEditText),
                        setNoAnswerCallForwardingNumber(extensionEditText)
                    )
                }  else {
                    featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                        setUnconditionalCallForwardingNumber(extensionEditText),
                        setBusyCallForwardingNumber(extensionEditText),
                        setNoAnswerCallForwardingNumber(extensionEditText)
                    )
                }
            }
            FeatureTypeCsdk.FORWARD_BUSY_CALL -> {
                featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                    getUnconditionalCallForwarding(ce),
                    activateEnhancedCallForwardingStatus(extensionEditText),
                    getNoAnswerCallForwarding(ce)
                )
            }
            FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS -> {
                // With no number configured, the typed number is also stored as the busy
                // destination, without changing the busy slot's enabled flag.
                if (featureButtonsViewModel.fwdBusyNumberConfigured || featureButtonsViewModel.fwdNumberConfigured) {
                    featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                        getUnconditionalCallForwarding(ce),
                        getBusyCallForwarding(ce),
                        activateEnhancedCallForwardingStatus(extensionEditText)
                    )
                } else {
                    featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                        getUnconditionalCallForwarding(ce),
                        setBusyCallForwardingNumber(extensionEditText),
                        activateEnhancedCallForwardingStatus(extensionEditText)
                    )
                }
            }

            // All three slots are switched off, each keeping its destination.
            FeatureTypeCsdk.CANCEL_ALL_FORWARDING -> {
                featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(
                    deactivateEnhancedCallForwardingStatus(ce?.mUnconditionalCallForwardingStatus),
                    deactivateEnhancedCallForwardingStatus(ce?.mBusyCallForwardingStatus),
                    deactivateEnhancedCallForwardingStatus(ce?.mNoReplyCallForwardingStatus)
                )
            }
            else -> {
                // Other features leave the status unchanged; onOkClicked still passes the button
                // to the callback afterwards.
                dismiss()
            }
        }
    }

    companion object {
        /**
         * Tag string for callers showing this dialog.
         */
        const val TAG = "IPOCallForwardingDialog"

        /**
         * Arguments key under which the button JSON is stored and read.
         */
        const val FEATURE_BUTTON_JSON_EXTRA = "feature_button_json"
        /**
         * The JSON round trip means the dialog edits its own copy, so the caller sees changes only
         * through the callback.
         */
        fun newInstance(featureButton: FeatureButton): IPOCallForwardingDialog {
            val gson = GsonBuilder().create()
            val json = gson.toJson(featureButton)
            val args = Bundle()
            args.putString(FEATURE_BUTTON_JSON_EXTRA, json)
            val dialog = IPOCallForwardingDialog()
            dialog.setArguments(args)
            return dialog
        }
    }
}
