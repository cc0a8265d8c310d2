/*
 * Shows one page of feature buttons in a two-column grid and turns taps into requests through a
 * FeatureButtonsViewModel scoped to the activity. onCreate reads the page index and gets the
 * shared view model, and onCreateView builds the adapter. onActivityCreated then subscribes to
 * LiveData: the button list is split into pages and this fragment's page is picked, a ringback
 * dialog is shown when there is no active call, and lock and server state are pushed to the
 * adapter. Taps are routed by provider, feature and LED state either straight to sendEventButton
 * or through a dialog. The dialog's callback (sendFeatureButtonRequest,
 * onEditedEnhancedCallForwardingStatus or onFragmentInteraction) then sends the finished request.
 */
package com.jaltatia.vantageremote.view.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.jaltatia.vantageremote.EventObserver
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.model.CallForwardingStatusCSDK
import com.jaltatia.vantageremote.model.EnhancedCallForwardingStatusCSDK
import com.jaltatia.vantageremote.model.FeatureButton
import com.jaltatia.vantageremote.model.FeatureButtonType
import com.jaltatia.vantageremote.model.FeatureTypeCsdk
import com.jaltatia.vantageremote.model.LedIndicatorState
import com.jaltatia.vantageremote.view.adapter.ButtonsListAdapter
import com.jaltatia.vantageremote.view.callback.AddExtensionCallback
import com.jaltatia.vantageremote.view.callback.ButtonClickedListener
import com.jaltatia.vantageremote.view.callback.EditedEnhancedCallForwardingStatusCallback
import com.jaltatia.vantageremote.viewModel.FeatureButtonsViewModel

import timber.log.Timber

class ButtonsListFragment : Fragment(), ButtonClickedListener, AddExtensionCallback, EditedEnhancedCallForwardingStatusCallback, RingbackDialogFragment.OnFragmentInteractionListener {

    companion object {

        /**
         * Bundle key holding the page index passed to newInstance.
         */
        private const val POSITION = "pager_position"

        /**
         * Stores the page index in the fragment arguments, which the system keeps when it
         * recreates the fragment.
         */
        fun newInstance(position: Int): ButtonsListFragment {
            return ButtonsListFragment().apply {
                arguments = Bundle().apply {
                    putInt(POSITION, position)
                }
            }
        }

        val TAG = ButtonsListFragment::class.java.simpleName
    }

    @BindView(R.id.featureButtons)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.emptyText)
    lateinit var emptyTextView: TextView

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private lateinit var unbinder: Unbinder
    private lateinit var featureButtonsViewModel: FeatureButtonsViewModel

    /**
     * Stays null until onCreateView runs, so observers reach it through safe calls.
     */
    private var buttonsAdapter: ButtonsListAdapter? = null
    /**
     * Last ringback dialog shown; kept so that a new ringback list refreshes an open dialog
     * instead of opening a second one.
     */
    private var ringbackDialogFragment: RingbackDialogFragment? = null
    private var pagerPosition = 0
    /**
     * Copy of the last tapped button; dialog callbacks fill in its destination or hunt group
     * number before it is sent.
     */
    private var featureButtonRequest: FeatureButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to page 0.
        pagerPosition = arguments?.getInt(POSITION) ?: 0
        // Taken from the activity so every page fragment shares one view model and one button
        // list; throws if the fragment has no activity.
        featureButtonsViewModel = activity?.let {
            ViewModelProviders.of(it).get(FeatureButtonsViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_buttons, container, false)
        unbinder = ButterKnife.bind(this, rootView)
        recyclerView.layoutManager = GridLayoutManager(context, 2)

        // The adapter starts with the current lock state, or false if none is set yet; later
        // changes arrive through isLockedObserver.
        buttonsAdapter = ButtonsListAdapter(
                context,
                featureButtonsViewModel.isDeviceLocked.value ?: false,
                true,
                this,
                featureButtonsViewModel.isIPOProvider()
        )
        recyclerView.adapter = buttonsAdapter
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewModelProviders.of(this).get(FeatureButtonsViewModel::class.java)
        subscribeToModel()
    }

    override fun onDestroyView() {
        unbinder.unbind()
        super.onDestroyView()
    }

    private fun subscribeToModel() {
        val viewModel = featureButtonsViewModel
        viewModel.apply {
            // Bound to viewLifecycleOwner, so updates stop once the view is destroyed.
            featureButtons.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    Timber.tag(TAG).i("Update buttons list fragments %s", it.size)
                    // Split the buttons into pages; this fragment shows the page at pagerPosition
                    val data = it.chunked(viewModel.getNumberOfItemsPerPage(context))
                    // For example, 10 buttons at 4 per page give chunks of 4, 4 and 2: positions 0
                    // to 2 show a chunk, and position 3 or higher shows the empty text.
                    if (pagerPosition >= data.size) {
                        showNoDataAvailable(true)
                    } else {
                        showNoDataAvailable(false)
                        buttonsAdapter?.changeData(data[pagerPosition])
                    }
                }
            })

            isRingbackActiveCall.observe(viewLifecycleOwner, EventObserver<Boolean> {
                // A false value means no call is active, so the ringback list is shown.
                if (!it) {
                    Timber.d("There is no active call, show ring back list")
                    val ringbackList = repository.getRingbackList()
                    // childFragmentManager can only be used while the fragment is attached.
                    if (isAdded) {
                        val fragmentManager = childFragmentManager
                        // An open dialog gets the new list in place; otherwise a new dialog is
                        // created.
                        if (ringbackDialogFragment != null && ringbackDialogFragment!!.dialog != null && ringbackDialogFragment!!.dialog!!.isShowing) {
                            ringbackDialogFragment?.refreshList(ringbackList!!.toMutableList())
                        } else {
                            ringbackDialogFragment = RingbackDialogFragment.newInstance(ArrayList(ringbackList))
                            // Showing a dialog after the state has been saved throws
                            // IllegalStateException, which is logged here instead.
                            try {
                                ringbackDialogFragment?.show(fragmentManager, RingbackDialogFragment.TAG)
                            } catch (e: IllegalStateException) {
                                Timber.e(e.localizedMessage)
                            }
                        }
                    }
                }
            })

            // These observers have no lifecycle owner, so they keep receiving values whatever
            // state the view is in.
            isDeviceLocked.observeForever(isLockedObserver)
            isServerActive.observeForever(isServerActiveObserver)
        }
    }

    /**
     * An inactive server triggers a user reload; the adapter gets the new state only while a
     * context is available.
     */
    private val isServerActiveObserver = Observer<Boolean> {
        if (!it) {
            featureButtonsViewModel.loadUser()
        }
        context?.let { context: Context ->
            buttonsAdapter?.setServerActive(it, context)
        }
    }

    private val isLockedObserver = Observer<Boolean> {
        buttonsAdapter?.setDeviceLocked(it)
    }
    // On IPO, an auto callback button is never treated as an enabled call feature
    private fun ipoAutoCallBackCheck(featureButton: FeatureButton): Boolean {
        // For example, a non-IPO provider gives true for any feature, while IPO gives false only
        // for AUTO_CALLBACK.
        return !featureButtonsViewModel.isIPOProvider() || featureButton.mFeature != FeatureTypeCsdk.AUTO_CALLBACK
    }

    override fun onButtonClicked(featureButton: FeatureButton) {
            // Builds a new FeatureButton from the tapped one's fields, so later changes to
            // mDestination or huntGroupNumber land on this copy.
            val button = FeatureButton(featureButton.buttonType, featureButton.id,
                    featureButton.mButtonLocation, featureButton.mDestination,
                    featureButton.mFeature, featureButton.mFeatureLabel,
                    featureButton.mIsDestinationExtensionEditable, featureButton.mOwnerExtension,
                    featureButton.huntGroupNumber, featureButton.mLedIndicatorState,
                    featureButton.mIsAllowed, featureButton.mPresenceState,
                    featureButton.mEnhancedCallForwardingStatus , featureButton.lineId)

            featureButtonRequest = button
            val extensionEditDialogFragment = ExtensionEditDialogFragment()
            extensionEditDialogFragment.registerAddExtensionCallback(this)
            val activity = activity
            if (activity != null) {
                val fragmentManager = activity.supportFragmentManager
                if (fragmentManager != null) {
                    // A call feature whose LED is ON or ALERTING is currently active, so a tap
                    // turns it off, as the toast announces.
                    val isCallFeatureEnable = button.buttonType == FeatureButtonType.CALL_FEATURE &&
                            (featureButtonRequest!!.mLedIndicatorState == LedIndicatorState.ON ||
                                    featureButtonRequest!!.mLedIndicatorState == LedIndicatorState.ALERTING) && ipoAutoCallBackCheck(featureButton)
                    val canShowDialog = featureButtonsViewModel.canShowDialog(featureButton)
                    // The checks run in order and the first match wins: IPO forwarding, then
                    // enhanced forwarding, then an active call feature, then a dialog, and
                    // otherwise a direct send.
                    if (isIPOForwardingFeature(featureButton.mFeature) && featureButtonsViewModel.isIPOProvider()) {
                        Timber.tag(TAG).i("item clicked: " + featureButton.buttonType)
                        val callForwardingDialog = IPOCallForwardingDialog.newInstance(featureButton)
                        callForwardingDialog.registerIpoCallback(this)
                        callForwardingDialog.show(fragmentManager, IPOCallForwardingDialog.TAG)
                    } else if (featureButton.mFeature == FeatureTypeCsdk.ENHANCED_CALL_FORWARDING) {
                        requestEnhCallForwardingSwitch(button)
                    } else if (isCallFeatureEnable && canShowDialog) {
                        Toast.makeText(requireContext(),
                                resources.getString(R.string.disabling_feature),
                                Toast.LENGTH_LONG).show()
                        featureButtonsViewModel.sendEventButton(featureButton)
                        Timber.tag(TAG).i("item clicked: " + featureButton.mFeatureLabel)
                    } else if (canShowDialog) {
                        val title = featureButtonsViewModel.getDialogTitle(featureButton)
                        // No dialog opens when the view model has no title for this button.
                        if (title != null) {
                            val extensionFragmentDialog = ExtensionEditDialogFragment.newInstance(title)
                            extensionFragmentDialog.registerAddExtensionCallback(this)
                            extensionFragmentDialog.show(fragmentManager, "dialog_extension")
                        }
                    } else {
                        featureButtonsViewModel.sendEventButton(featureButton)
                        Timber.tag(TAG).i("item clicked: " + featureButton.mFeatureLabel)
                    }
                }
            }
    }

    /**
     * Toggles all three forwarding kinds together. An LED that is OFF enables them and one that is
     * ON disables them; any other LED state returns without sending. A null status sends the
     * button unchanged.
     */
    private fun requestEnhCallForwardingSwitch(featureButton: FeatureButton) {
        val status: EnhancedCallForwardingStatusCSDK? = featureButton.mEnhancedCallForwardingStatus
        val req = when (featureButton.mLedIndicatorState) {
            LedIndicatorState.OFF -> true
            LedIndicatorState.ON -> false
            else -> return
        }
        status?.let {
            // Each of the three sub-statuses must be non-null once a status exists, otherwise the
            // !! throws.
            val unconditionalStatus = setFwdStatus(it.mUnconditionalCallForwardingStatus!!, req)
            val busyStatus = setFwdStatus(it.mBusyCallForwardingStatus!!, req)
            val noReplyStatus = setFwdStatus(it.mNoReplyCallForwardingStatus!!, req)
            featureButton.mEnhancedCallForwardingStatus = EnhancedCallForwardingStatusCSDK(unconditionalStatus, busyStatus, noReplyStatus)
        }
        featureButtonsViewModel.sendEventButton(featureButton)
    }

    /**
     * Keeps the internal and external destinations and passes the new state in both flag
     * positions.
     */
    private fun setFwdStatus(f: CallForwardingStatusCSDK, state: Boolean) = CallForwardingStatusCSDK(
            state, f.mDestinationForInternalForwardCalls,
        state, f.mDestinationForExternalForwardCalls
    )


    /**
     * Only enhanced call forwarding reacts to a long press; the edited button comes back through
     * onEditedEnhancedCallForwardingStatus.
     */
    override fun onButtonLongClicked(featureButton: FeatureButton) {
        if (featureButton.mFeature == FeatureTypeCsdk.ENHANCED_CALL_FORWARDING) {
            val enhancedCallForwardingDialog = EnhancedCallForwardingDialog.newInstance(featureButton)
            enhancedCallForwardingDialog.registerCallback(this)
            enhancedCallForwardingDialog.show(requireActivity().supportFragmentManager,
                    EnhancedCallForwardingDialog.TAG)
        }
    }

    /**
     * The seven forwarding features that go to IPOCallForwardingDialog when the provider is IPO.
     */
    private fun isIPOForwardingFeature(featureButtonTypeCsdk: FeatureTypeCsdk): Boolean {
        return featureButtonTypeCsdk == FeatureTypeCsdk.FORWARD_BUSY_NUMBER
                || featureButtonTypeCsdk == FeatureTypeCsdk.FORWARD_NUMBER ||
                featureButtonTypeCsdk == FeatureTypeCsdk.FORWARD_ALL_CALLS
                || featureButtonTypeCsdk == FeatureTypeCsdk.FORWARD_BUSY_CALL
                || featureButtonTypeCsdk == FeatureTypeCsdk.FORWARD_BUSY_NO_ANSWER_CALLS
                || featureButtonTypeCsdk == FeatureTypeCsdk.CANCEL_ALL_FORWARDING
                || featureButtonTypeCsdk == FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS
    }

    private fun showNoDataAvailable(show: Boolean) {
        // Guards against the views not having been bound yet.
        if (::recyclerView.isInitialized) {
            recyclerView.visibility = if (show) View.GONE else View.VISIBLE
        }
        if (::emptyTextView.isInitialized) {
            emptyTextView.visibility = if(show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Called by ExtensionEditDialogFragment with the entered text. For a hunt group busy position
     * the text is parsed as an Int, so "12" sets huntGroupNumber to 12 and non-numeric text throws
     * NumberFormatException. Every other feature stores the text as mDestination. Nothing is sent
     * while featureButtonRequest is null.
     */
    override fun sendFeatureButtonRequest(extension: String) {
        if (featureButtonRequest?.mFeature == FeatureTypeCsdk.HUNT_GROUP_BUSY_POSITION) {
            featureButtonRequest?.huntGroupNumber = extension.toInt()
            featureButtonRequest?.let { featureButtonsViewModel.sendEventButton(it) }
        } else {
            featureButtonRequest?.mDestination = extension
            featureButtonRequest?.let { featureButtonsViewModel.sendEventButton(it) }
        }
    }

    override fun onEditedEnhancedCallForwardingStatus(button: FeatureButton) {
        // The dialog has already applied the edits, so the button is sent as it is.
        featureButtonsViewModel.sendEventButton(button)
    }

    override fun onFragmentInteraction(extension: String) {
        Timber.d("Ringback to delete : %s", extension)
        // Closes the ringback dialog, then disables ringback for the chosen extension.
        ringbackDialogFragment?.dismiss()
        featureButtonsViewModel.disableRingBack(extension)
    }
}
