/*
 * Drives the screen for choosing and connecting to a remote server: a typed address, a nearby
 * server found by network service discovery, a paired device, or this device itself. Each route
 * stores the chosen address in deviceIpAddress and opens a confirmation dialog. The
 * activity-scoped ConnectViewModel then emits events that this fragment observes to start the
 * connection, show a digit code and toggle a timed progress bar. Discovery results collect in
 * mServersMap and are pushed into the nearby-devices dialog only while it is showing. Views are
 * bound in onViewCreated and unbound in onDestroyView, so view work must stay between those two
 * calls.
 */
package com.jaltatia.vantageremote.view.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.jaltatia.vantageremote.BuildConfig
import com.jaltatia.vantageremote.Event
import com.jaltatia.vantageremote.EventObserver
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.data.remote.CommUtil
import com.jaltatia.vantageremote.data.remote.NSDClient
import com.jaltatia.vantageremote.utils.IpUtils
import com.jaltatia.vantageremote.utils.SnackbarUtils
import com.jaltatia.vantageremote.viewModel.ConnectViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class ConnectFragment : Fragment(), CoroutineScope, DevicesDialogFragment.OnFragmentInteractionListener {

    @BindView(R.id.ipdAddr)
    lateinit var ipAddressTextInputEditText: TextInputEditText

    @BindView(R.id.connectButton)
    lateinit var connectButton: Button

    @BindView(R.id.connectThisButton)
    lateinit var connectThisButton: Button

    @BindView(R.id.digitCode)
    lateinit var digitCodeTextView: AppCompatTextView

    @BindView(R.id.rootLayout)
    lateinit var rlContent: RelativeLayout

    private lateinit var unbinder: Unbinder

    /**
     * Holds whichever alert dialog was created last, so onDestroyView can dismiss it; each new
     * dialog replaces the previous reference.
     */
    private var dialog: AlertDialog? = null
    private var devicesDialogFragment: DevicesDialogFragment? = null
    private var pairedDevicesDialogFragment: DevicesDialogFragment? = null

    private var mNSDClient: NSDClient? = null
    /**
     * Maps a discovered service name to its host and port; entries are added and removed by the
     * discovery callbacks in autoConnect.
     */
    private val mServersMap = HashMap<String, Pair<String, Int>>()
    /**
     * Names of paired devices last loaded from the view model; this is what the paired-devices
     * dialog is given.
     */
    private var pairedDevices: List<String> = mutableListOf()

    /**
     * Address of the device being connected to, set by every connect path before
     * processRequestConnection reads it; it stays unset until the user picks something.
     */
    private lateinit var deviceIpAddress: String
    private var connectViewModel: ConnectViewModel? = null
    private var validateJob: Job? = null

    /** Max wait time for a connection */
    val timeout: Long = 15000
    /** how often the timer fires (200 = .2s, 1000 = 1s, etc) */
    val countDownInterval: Long = 1

    /**
     * Uses the main dispatcher with no parent Job, so a coroutine launched here is stopped only by
     * an explicit cancel, as validateJob does.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main

    /**
     * With a 1 ms interval, onTick runs as often as the timer can manage for the whole 15 s
     * window.
     */
    private val countDownTimer: CountDownTimer = object : CountDownTimer(timeout, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Maps elapsed time onto 0 to 1000: with 7500 ms left, (15000 - 7500) / 15000 * 1000 =
            // 500, so the bar is half full.
            val timePercent = (timeout - millisUntilFinished).toFloat() / timeout.toFloat() * 1000f
            view?.apply {
                findViewById<LinearLayout>(R.id.linearIndeterminateBar)?.run {
                    findViewById<ContentLoadingProgressBar?>(R.id.progressbar)?.progress = timePercent.toInt()
                }
            }
        }

        // When the full timeout passes without a cancel, the view model is told the connect
        // attempt is no longer in progress.
        override fun onFinish() {
            connectViewModel?.setConnectProgressStatus(false)
        }
    }

    private val ipTextWatcher = object : TextWatcher {
        // Revalidates on every edit, so the connect button tracks the current text as it is typed.
        override fun afterTextChanged(s: Editable) {
            val ip = s.toString()
            validateConnectButton(ip)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.also {
            // Scoping the view model to the activity lets this fragment share its state with other
            // fragments hosted by the same activity.
            connectViewModel = ViewModelProviders.of(it).get(ConnectViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_connect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding must come first, because every call below touches the bound views.
        unbinder = ButterKnife.bind(this, view)
        setupLocalPairingIfAvailable()
        // The manual-entry content is hidden when automatic pairing is available, since
        // setupLocalPairingIfAvailable has already saved a localhost connection.
        rlContent.visibility = if (CommUtil.isAutomaticParingAvailable(requireContext())) View.INVISIBLE else View.VISIBLE
        registerTextWatchers()
        setupAndLoadPairedServers()
        ipAddressTextInputEditText.filters = arrayOf<InputFilter>(CommUtil.keyboardInputFilter)
        // Sets the button's initial enabled state from whatever text the field holds, as the
        // watcher only fires on later edits.
        validateConnectButton(ipAddressTextInputEditText.text.toString())

        autoConnect()
    }

    private fun setupLocalPairingIfAvailable() {
        val context = requireContext()
        // When automatic pairing is available, "localhost" is saved as the connected device and a
        // save of the connection is requested, before any user choice.
        if (CommUtil.isAutomaticParingAvailable(context)) {
            connectViewModel?.run {
                repository?.saveConnectedDevice("localhost")
                requestSaveConnection()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers use viewLifecycleOwner, so they can only be registered once the view exists.
        registerObservers()
        setupVersionName()
    }

    private fun setupVersionName() {
        view!!.findViewById<TextView>(R.id.versionNumber).apply {
            text = getString(R.string.version_name, BuildConfig.VERSION_NAME)
        }
    }

    private fun registerTextWatchers() {
        ipAddressTextInputEditText.addTextChangedListener(ipTextWatcher)
    }

    private fun unregisterTextWatchers() {
        ipAddressTextInputEditText.removeTextChangedListener(ipTextWatcher)
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume so the button reflects any install or uninstall of the companion app
        // while the screen was away.
        setupConnectThisButton()
        // autoConnect also runs from onViewCreated, so a first display calls it twice.
        autoConnect()
    }

    private fun validateConnectButton(ipAddress: String) {
        // Runs on the main dispatcher; the check avoids touching the unbound button when this runs
        // before ButterKnife binds the view or after it unbinds. A newer text cancels the check of
        // the older one, so only the latest text sets the button.
        validateJob?.cancel()
        validateJob = launch {
            if (::connectButton.isInitialized.not()) {
                return@launch
            }
            val btn = connectButton
            if (validateIP(ipAddress)) {
                btn.isEnabled = true
                btn.alpha = 1f
            } else {
                btn.isEnabled = false
                btn.alpha = 0.5f
            }
        }
    }

    /**
     * The address checks run on the Default dispatcher, off the main thread. Accepted are IPv4 and
     * IPv6 forms as judged by IpUtils, plus the literal strings "localhost" and "::1".
     */
    private suspend fun validateIP(ipAddress: String): Boolean {
        return withContext(Dispatchers.Default) {
            IpUtils.validateIPv4URL(ipAddress) || IpUtils.validateIPv6URL(ipAddress) || ipAddress == "localhost" || ipAddress == "::1"
        }
    }

    private fun setupAndLoadPairedServers() {
        updatePairedDevicesList()
    }

    override fun onFragmentInteraction(name: String, serverType: DevicesDialogFragment.ServerType) {

        when (serverType) {
            DevicesDialogFragment.ServerType.AVAILABLE -> {
                // The name is expected to be a key in mServersMap; the non-null assertion throws
                // otherwise.
                val serverPair = mServersMap[name]
                "${serverPair?.first!!}:${serverPair.second}".also {
                    deviceIpAddress = it
                    openConnectionDialog(it)
                }
                this.devicesDialogFragment?.dismiss()
            }

            DevicesDialogFragment.ServerType.PAIRED -> {
                deviceIpAddress = name
                showPairedDeviceDialog(requireContext(), name)
                this.pairedDevicesDialogFragment?.dismiss()
            }
            else -> {
            }
        }
    }

    private fun autoConnect() {
        // With auto-connect on, the saved connection is tried directly and no discovery starts.
        // Without it, nearby servers are searched for.
        if (connectViewModel?.shouldAutoConnect()!!) {
            startConnecting(connectViewModel?.getSavedConnection())
        } else {
            // Start searching for nearby servers, stopping the search that an earlier call started
            mNSDClient?.stopServiceDiscovery()
            // The application context keeps the discovery client independent of this fragment's
            // activity instance.
            mNSDClient = NSDClient(requireActivity().applicationContext).apply {
                startServiceDiscovery(object : NSDClient.ServiceFoundCallback {
                    override fun onServiceLost(name: String) {
                        mServersMap.remove(name)
                        refreshAvailableList()
                    }

                    override fun onServiceFound(name: String, host: String, port: Int) {
                        Timber.tag(TAG).d("SERVICE %s, %s, %d", name, host, port)
                        // A service found again under the same name overwrites its earlier host
                        // and port.
                        mServersMap[name] = host to port
                        refreshAvailableList()
                    }
                })
            }
        }
    }

    private fun refreshAvailableList() {
        mServersMap.also {
            refreshAvailableList(it)
        }
    }

    private fun refreshPairedList(listOfKeys: List<String>) {
        pairedDevices = listOfKeys
        refreshPairedDevicesList(listOfKeys)
    }

    /**
     * The dialog fragment's list is refreshed only while its dialog is on screen; otherwise the
     * map is simply kept for the next time the dialog opens.
     */
    private fun refreshAvailableList(devices: HashMap<String, Pair<String, Int>>) {
        devicesDialogFragment?.apply {
            if (dialog?.isShowing == true) {
                refreshList(devices)
            }
        }
    }

    private fun refreshPairedDevicesList(devices: List<String>) {
        pairedDevicesDialogFragment?.apply {
            if (dialog?.isShowing == true) {
                refreshList(devices)
            }
        }
    }

    override fun onDestroyView() {
        // The watcher is removed while the field is still bound; discovery stops and the dialog is
        // dismissed so neither outlives the view.
        unregisterTextWatchers()
        unbinder.unbind()
        mNSDClient?.stopServiceDiscovery()
        dialog?.dismiss()
        super.onDestroyView()
    }

    private fun setupSnackbar() {
        connectViewModel?.snackBarMessage?.observe(viewLifecycleOwner, Observer<Event<Int>> { event ->
            val stringResId = event.contentIfNotHandled
            // Acts only when contentIfNotHandled yields a string resource. After showing it, the
            // paired list is reloaded, since these messages follow changes made through the view
            // model.
            stringResId?.let {
                SnackbarUtils.showSnackbar(this.view, getString(stringResId))
                updatePairedDevicesList()
            }
        })
    }

    private fun openConnectionDialog(ipAddress: String, isLocalhost: Boolean = false) {
        // A localhost flag of true marks the connect-to-this-device path; the other callers use
        // the default false.
        val dialog = RememberDialogFragment.newInstance(ipAddress, isLocalhost)
        activity?.supportFragmentManager?.let {
            dialog.show(it, RememberDialogFragment.DIALOG_NEED_TO_CONNECT)
        }
    }

    private fun startConnecting(ipAddress: String?) {
        Timber.tag(TAG).d("startConnecting to %s", ipAddress)
        // A null address, such as when no connection is saved, does nothing.
        ipAddress?.let { connectViewModel?.tryToConnect(it) }
    }

    private fun registerObservers() {
        setupSnackbar()

        connectViewModel?.apply {
            // When the view model asks for a connection, the address picked earlier is used.
            fetchConnectionEvent?.observe(viewLifecycleOwner, EventObserver { processRequestConnection() })
        }

        connectViewModel?.apply {
            digitCode?.observe(viewLifecycleOwner, EventObserver { showConfirmConnectionDialog(it) })
        }

        connectViewModel?.apply {
            connectStatus?.observe(viewLifecycleOwner, EventObserver { showProgressBar(it) })
        }
    }

    private fun processRequestConnection() {
        // Guards the lateinit read, because this event can arrive before any connect path has set
        // an address.
        if (this::deviceIpAddress.isInitialized) {
            connectViewModel?.tryToConnect(deviceIpAddress)
        } else {
            Timber.d("lateinit property deviceIpAddress has not been initialized")
        }
    }

    private fun showProgressBar(shouldShow: Boolean) {
        if (shouldShow) {
            view?.findViewById<LinearLayout?>(R.id.linearIndeterminateBar)?.run { visibility = View.VISIBLE }
            // Starting the timer restarts the bar's 15 s progress from zero; hiding cancels it so
            // onFinish does not fire afterwards.
            countDownTimer.start()
        } else {
            view?.findViewById<LinearLayout?>(R.id.linearIndeterminateBar)?.run { visibility = View.GONE }
            countDownTimer.cancel()
        }
    }

    private fun updatePairedDevicesList() {
        // Falls back to an empty list when the view model or its map is null, and drops null keys.
        val devices = connectViewModel?.pairedDevices?.keys?.filterNotNull() ?: listOf()
        refreshPairedList(devices)
    }

    // region OnClick
    @OnClick(R.id.connectButton)
    fun connectClicked() {
        Timber.tag(TAG).e("clicked")
        // The raw field text is used, so the address keeps any port the user typed.
        deviceIpAddress = ipAddressTextInputEditText.text.toString()

        // use localhost if the entered address is this device's own
        if (deviceIpAddress == IpUtils.getIPAddress(true)) {
            deviceIpAddress = "localhost"
        }

        // Empty text opens no dialog.
        if (deviceIpAddress.isNotEmpty()) {
            openConnectionDialog(deviceIpAddress)
        }
    }

    @OnClick(R.id.connectNearbyButton)
    fun nearbyDevicesClicked() {
        Timber.tag(TAG).e("nearby devices clicked")
        val fragmentManager = childFragmentManager
        // The dialog is given the current discovery map; later changes reach it through
        // refreshAvailableList.
        devicesDialogFragment = DevicesDialogFragment.newInstance(mServersMap, DevicesDialogFragment.ServerType.AVAILABLE)
        devicesDialogFragment?.show(fragmentManager, DevicesDialogFragment.TAG)
    }

    @OnClick(R.id.close_app_button)
    fun closeAppClicked() {
        Timber.tag(TAG).d("close App Clicked")
        // Finishing the activity closes this screen along with it.
        activity?.finish()
    }

    @OnClick(R.id.pairedDevicesButton)
    fun alreadyPairedDevices() {
        Timber.tag(TAG).e("already paired devices clicked")
        val fragmentManager = childFragmentManager
        pairedDevicesDialogFragment = DevicesDialogFragment.newInstance(
                mServersMap,
                DevicesDialogFragment.ServerType.PAIRED,
                pairedDevices as ArrayList<String>
        )
        pairedDevicesDialogFragment?.show(fragmentManager, DevicesDialogFragment.TAG)
    }

    @OnClick(R.id.ipAddressInfo)
    fun addressInfoClicked() {
        context?.apply {
            val builder = MaterialAlertDialogBuilder(this@apply)
            builder.setMessage(this@apply.getString(R.string.message_dialog_locate_ip_address))
            builder.setPositiveButton(R.string.dialog_dismiss_button) { dialog, _ ->
                dialog.dismiss()
            }

            // Stored in the shared dialog field so onDestroyView can dismiss it if it is still
            // open.
            dialog = builder.create()
            dialog?.show()

            // The button is tinted after show(), because an AlertDialog creates its buttons only
            // when it is shown.
            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(this@apply, R.color.colorCarrotOrange))
        }
    }

    @OnClick(R.id.connectToNearbyDescription)
    fun connectToNearbyClicked() {
        context?.apply {
            val builder = MaterialAlertDialogBuilder(this@apply)
            // Same pattern as addressInfoClicked, with the nearby-devices explanation as its
            // message.
            builder.setMessage(this@apply.getString(R.string.nearby_device_descrpition))
            builder.setPositiveButton(R.string.dialog_dismiss_button) { dialog, _ ->
                dialog.dismiss()
            }

            dialog = builder.create()
            dialog?.show()

            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(this@apply, R.color.colorCarrotOrange))
        }
    }

    @OnClick(R.id.connectThisButton)
    fun connectToThisDevice() {
        if (context != null) {
            // Setting the address first lets processRequestConnection connect to localhost once
            // the view model asks for it.
            deviceIpAddress = "localhost"
            openConnectionDialog("localhost", true)
        }
    }

    // endregion

    /** Shows a dialog offering to connect to or forget a paired device */
    fun showPairedDeviceDialog(context: Context, serverIp: String) {
        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle(R.string.paired_device_title)
        builder.setMessage(String.format(context.getString(R.string.paired_device_desc), serverIp))

        builder.setPositiveButton(R.string.connect_content_description) { dialog, _ ->
            dialog.dismiss()
            connectViewModel?.tryToConnect(serverIp)
        }
        builder.setNeutralButton(R.string.menu_forget) { dialog, _ ->
            dialog.dismiss()
            // After forgetting, the paired list is reloaded so an open paired-devices dialog drops
            // the entry.
            connectViewModel?.forget(serverIp)
            updatePairedDevicesList()
        }
        this.dialog = builder.create()
        this.dialog?.show()
        this.dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        this.dialog?.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
    }

    /**
     * The code from the view model is shown both on screen and in a dialog; the only button is
     * Cancel, which disconnects.
     */
    private fun showConfirmConnectionDialog(msg: String) {
        context?.apply {
            digitCodeTextView.text = msg

            val builder = AlertDialog.Builder(this)
            val message = getString(R.string.label_connection_text, msg)
            val header = getString(R.string.label_connection_header)
            builder.setTitle(header)
            builder.setMessage(message)

            builder.setNegativeButton(getString(R.string.label_cancel)) { _, _ ->
                connectViewModel?.disconnect()
            }
            this@ConnectFragment.dialog = builder.create()
            this@ConnectFragment.dialog?.show()
            this@ConnectFragment.dialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(ContextCompat.getColor(this@apply, R.color.colorCarrotOrange))
        }
    }

    private fun setupConnectThisButton() {
        context?.also {
            val packageManager = it.packageManager
            // The button appears only when the package with
            // CommUtil.VANTAGE_CONNECT_APPLICATION_ID is installed.
            connectThisButton.visibility = if (isElanInstalled(packageManager)) View.VISIBLE else View.GONE
        }
    }

    private fun isElanInstalled(packageManager: PackageManager): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which the catch maps to false.
            packageManager.getPackageInfo(CommUtil.VANTAGE_CONNECT_APPLICATION_ID, 0)
            true
        } catch (exception: PackageManager.NameNotFoundException) {
            false
        }
    }

    companion object {
        /**
         * Used as the Timber log tag and passed to nothing else in this class.
         */
        val TAG = ConnectFragment::class.java.simpleName
    }
}
