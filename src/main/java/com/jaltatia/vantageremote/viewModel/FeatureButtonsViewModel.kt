/*
 * Keeps the feature-button screen state: a LiveData list of buttons, plus flags and one-off
 * events, fed by messages from the ButtonClient singleton once registerHandlers installs its
 * message and connection handlers. Each incoming payload is parsed with Gson and routed by its cmd
 * value. A full LIST goes through updateData, which splices in the user's saved edits, drops
 * hidden buttons and publishes through a Handler-driven throttle. BUTTON and MULTIPLE messages
 * change existing button objects in place and republish the same list. Saved edits are read from
 * the repository as JSON during construction and are preferred when labels are resolved, and the
 * dialog helpers use feature type and provider to pick whether to ask for extra input and which
 * title to show.
 */
package com.jaltatia.vantageremote.viewModel

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaltatia.vantageremote.Event
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.data.remote.ButtonClient
import com.jaltatia.vantageremote.data.remote.ButtonResponse
import com.jaltatia.vantageremote.data.remote.IButtonResponseHandler
import com.jaltatia.vantageremote.data.remote.IConnectionHandler
import com.jaltatia.vantageremote.data.remote.IMessageHandler
import com.jaltatia.vantageremote.model.EditButton
import com.jaltatia.vantageremote.model.FeatureButton
import com.jaltatia.vantageremote.model.FeatureButtonType
import com.jaltatia.vantageremote.model.FeatureTypeCsdk
import com.jaltatia.vantageremote.model.FeatureTypeCsdk.*
import com.jaltatia.vantageremote.model.LedIndicatorState
import com.jaltatia.vantageremote.model.ResponseData
import com.jaltatia.vantageremote.model.User
import com.jaltatia.vantageremote.utils.ButtonUtils
import com.jaltatia.vantageremote.utils.StringUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.HashMap

class FeatureButtonsViewModel : BaseViewModel() {
    private val TAG = FeatureButtonsViewModel::class.java.simpleName
    /**
     * Milliseconds the throttle in updateRunnable waits between published list updates, so 5000
     * gives a five-second window.
     */
    private val UPDATE_TIMEOUT: Long = 5000

    /**
     * Cached page size, where 0 means not yet read; getNumberOfItemsPerPage fills it on first use.
     */
    private var numberOfButtonsPerPage = 0

    /**
     * Starts as an empty list so observers, updateOneButton and updateMultipleButtons find a
     * non-null value before the first LIST message arrives.
     */
    internal val mutableFeatureButtons = MutableLiveData<List<FeatureButton>>().apply { value = ArrayList() }

    private val snackbarText = MutableLiveData<Event<Int>>()
    private val mutableUser = MutableLiveData<Event<User>>()
    private val mutableIsDeviceLocked = MutableLiveData<Boolean>()
    private val mutableIsServerActive = MutableLiveData<Boolean>()

    private val mutableisRingbackActiveCall = MutableLiveData<Event<Boolean>>()

    val snackBarMessage: LiveData<Event<Int>>
        get() = snackbarText
    val user: LiveData<Event<User>>
        get() = mutableUser
    val isDeviceLocked: LiveData<Boolean>
        get() = mutableIsDeviceLocked
    val isServerActive: LiveData<Boolean>
        get() = mutableIsServerActive
    val isRingbackActiveCall: LiveData<Event<Boolean>>
        get() = mutableisRingbackActiveCall

    /**
     * Saved edits keyed by list position, loaded through the repository while the object is
     * constructed and replaced as a whole by saveEditButtonsList.
     */
    private var userEditButtons: HashMap<Int, EditButton> =  getEditedButtonsList()

    /**
     * Newest filtered list built by updateData; updateButtons publishes it, which lets the delayed
     * runnable publish a list that arrived during the throttle window.
     */
    private var tempFeatureButtons: List<FeatureButton> = ArrayList()

    /**
     * Feature-to-dialog-title string resources, filled once in init, so its contents follow the
     * provider as it was when the view model was created.
     */
    private val dialogMap = HashMap<FeatureTypeCsdk, Int>()

    init {
        dialogMap[FORWARD_ALL_CALLS] = R.string.additional_data_extension
        dialogMap[FORWARD_BUSY_NO_ANSWER_CALLS] = R.string.additional_data_extension
        dialogMap[CALLING_PARTY_NUMBER_BLOCK] = R.string.additional_data_extension
        dialogMap[CALLING_PARTY_NUMBER_UNBLOCK] = R.string.additional_data_extension
        dialogMap[CALL_UNPARK] = R.string.additional_data_extension
        dialogMap[DIRECTED_CALL_PICKUP] = R.string.additional_data_extension
        dialogMap[EXTENDED_GROUP_CALL_PICKUP] = R.string.additional_data_group
        // PRIORITY_CALL and WHISPER_PAGE get titles only for non-IPO providers, and EC500 only for
        // IPO providers.
        if (!isIPOProvider()) {
            dialogMap[PRIORITY_CALL] = R.string.additional_data_extension
            dialogMap[WHISPER_PAGE] = R.string.additional_data_extension
        } else {
            dialogMap[EC500] = R.string.additional_data_extension
        }
    }

    fun fetchAvailableButtons() {
        // responseHandler ignores both success and error, so nothing here reacts to the outcome of
        // this request.
        repository.loadAvailableButtons(responseHandler)
    }

    fun loadUser() {
        repository.loadUser(responseHandler)
    }

    /**
     * Both setters go through getInstance()?, so if no client instance exists, no handler is
     * installed and no messages or connection events reach this view model.
     */
    fun registerHandlers() {
        ButtonClient.getInstance()?.setMessageHandler(object : IMessageHandler {
            override fun onMessage(response: ButtonResponse) {
                // A payload that is not JSON as it stands is parsed again with every backslash
                // dropped. Gson returns null for an empty payload.
                val responseData: ResponseData? = try {
                    Gson().fromJson(response.payload, ResponseData::class.java)
                } catch (e: JsonSyntaxException) {
                    Gson().fromJson(response.payload.replace("\\",""), ResponseData::class.java)
                }
                if (responseData == null) {
                    Timber.tag(TAG).e("Response data null")
                    return
                }

                // Setting LiveData value directly, as every branch below does, requires onMessage
                // to run on the main thread; a cmd that matches no branch is logged and otherwise
                // ignored.
                Timber.tag(TAG).d("Received cmd: ${responseData.cmd}")
                if (responseData.cmd.equals("LIST")) {
                    Timber.tag(TAG).d("Received data: ${responseData.buttons}")
                    updateData(responseData.buttons)
                } else if (responseData.cmd.equals("BUTTON")) {
                    Timber.tag(TAG).d("Received data: ${responseData.button}")
                    updateOneButton(responseData.button)
                } else if (responseData.cmd.equals("MULTIPLE")) {
                    Timber.tag(TAG).d("Received data: ${responseData.buttons}")
                    updateMultipleButtons(responseData.buttons)
                } else if (responseData.cmd.equals("USER")) {
                    Timber.tag(TAG).d("Received data: ${responseData.user}")
                    mutableUser.value = Event(responseData.user)
                } else if (responseData.cmd.equals("RINGBACK_CALL_LIST")) {
                    Timber.tag(TAG).d("Received data: ${responseData.ringbackCallList}")
                    saveRingbackList(responseData.ringbackCallList)
                } else if (responseData.cmd.equals("RINGBACK_ACTIVE_CALL")) {
                    Timber.tag(TAG).d("Received data: ${responseData.ringbackActiveCall}")
                    mutableisRingbackActiveCall.value = Event(responseData.ringbackActiveCall)
                } else if (responseData.cmd.equals("LOCKED")) {
                    Timber.tag(TAG).d("Received data: device ${if (responseData.isLocked) "locked" else "unlocked"}")
                    // isLocked is assigned without an Event wrapper, so observers get the latest
                    // lock state again after re-subscribing.
                    mutableIsDeviceLocked.value = responseData.isLocked
                }
            }

            override fun onServerActive(isActive: Boolean) {
                setServerActive(isActive)
            }
        })
        ButtonClient.getInstance()?.setConnectionHandler(object : IConnectionHandler {
            override fun onSuccess() {
                Timber.d("ConnectionHandler: onSuccess")
                snackbarText.value = Event(R.string.connection_success_message)
                // A successful connection shows a snackbar and then requests the button list right
                // away.
                fetchAvailableButtons()
            }

            override fun onError(e: Exception) {
                Timber.e(e, "onError:")
                // e.message may be null, and then neither branch matches; the denied check is
                // exact, while the broken-pipe check ignores case. Any other error is only logged.
                if (e.message.equals(ButtonClient.DENIED_SOCKED_COMMAND)) {
                    // A denied connection also drops the stored connected device.
                    repository.removeConnectedDevice()
                    snackbarText.value = Event(R.string.connection_denied_message)
                } else if (e.message.equals(ButtonClient.BROKEN_PIPE, true)) {
                    Timber.tag(TAG).e(e.localizedMessage)
                    snackbarText.value = Event(R.string.connection_broken_pipe)
                    setServerActive(false)
                }
            }

            override fun onAlreadyConnected() {
                snackbarText.value = Event(R.string.connection_failed_message)
            }

            // This screen does not use digit codes, so the callback does nothing.
            override fun onDigitCodeCalculated(digitCode: String) {}
        })
    }

    private fun saveRingbackList(ringbackCallList: List<String>) {
        repository.saveRingbackList(ringbackCallList)
    }

    fun setServerActive(isActive: Boolean) {
        mutableIsServerActive.value = isActive
    }

    /**
     * Placeholders and labels are written into newButtons itself through the cast, which requires
     * the caller to pass an ArrayList. Example: edits {2: empty, 0: "Home"} with list [A,B,C]
     * insert a placeholder at 2, giving [A,B,P,C], and label A "Home". Inserting shifts later
     * indexes, so the HashMap's iteration order decides which button each later edit lands on.
     */
    fun updateData(newButtons: List<FeatureButton>) {
        Timber.tag(TAG).i("new button list ${newButtons.size}")
        viewModelScope.launch {
            userEditButtons.forEach { (position, button) ->
                if (button.empty) {
                    Timber.tag(TAG).e("Empty item on: $position")
                    // insert a placeholder for a slot the user left empty
                    if (position <= newButtons.size) (newButtons as ArrayList<FeatureButton>).add(position, FeatureButton(emptyItem = true))
                }
                // Every edit, even an empty one, copies its title onto the button now at that
                // position.
                if (position < newButtons.size) newButtons[position].mFeatureLabel = button.title
            }
            Timber.tag(TAG).i("List sorted")
            // Filtering happens on a copy, so the caller's list keeps the hidden buttons.
            val filterList: MutableList<FeatureButton> = newButtons.toMutableList()
            filterList.removeAll { shouldHideUnconfiguredButton(it) }
            tempFeatureButtons = filterList
            // Both forward flags are recomputed and saved from the filtered list on every LIST
            // message.
            isFwdBusyNumberButtonConfigured(tempFeatureButtons)
            isFwdNumberButtonConfigured(tempFeatureButtons)
            startButtonUpdate()
        }
    }

    /**
     * Saves true if at least one FORWARD_BUSY_NUMBER button is present in the list, false
     * otherwise.
     */
    private fun isFwdBusyNumberButtonConfigured(newButtons: List<FeatureButton>) {
        var fwdBusyNumberButton = newButtons.firstOrNull { it.mFeature == FORWARD_BUSY_NUMBER }
        if (fwdBusyNumberButton != null) {
            saveFwdBusyNumberConfigured(true)
        } else {
            saveFwdBusyNumberConfigured(false)
        }
    }

    /**
     * Same check as above for FORWARD_NUMBER, saved to its own flag.
     */
    private fun isFwdNumberButtonConfigured(newButtons: List<FeatureButton>) {
        var fwdNumberButton = newButtons.firstOrNull { it.mFeature == FORWARD_NUMBER }
        if (fwdNumberButton != null) {
            saveFwdNumberConfigured(true)
        } else {
            saveFwdNumberConfigured(false)
        }
    }

    /**
     * Hides only AUTODIAL buttons whose destination is editable and still empty; an AUTODIAL with
     * a fixed destination, or with an editable destination set to "123", stays visible.
     */
    internal fun shouldHideUnconfiguredButton(featureButton: FeatureButton): Boolean {
        return if (featureButton.mFeature == AUTODIAL && featureButton.mIsDestinationExtensionEditable) {
            featureButton.mDestination.isEmpty()
        } else false
    }

    /**
     * updateButtonsTriggered is true while a throttle window is open, and newUpdateMade records
     * that a list arrived during that window.
     */
    private var updateButtonsTriggered = false
    private var newUpdateMade = false

    /**
     * The first call publishes at once and posts the runnable, which opens a window and reruns
     * after UPDATE_TIMEOUT. Calls inside the window only set newUpdateMade. When the window ends,
     * any pending list is published and a new window opens; otherwise the window closes, and the
     * next call publishes immediately again.
     */
    private fun startButtonUpdate() {
        if (!updateButtonsTriggered) {
            updateButtons()
            handler.post(updateRunnable)
        } else {
            newUpdateMade = true
        }
    }

    private fun updateButtons() {
        // Publishes tempFeatureButtons as it is when this runs, so only the newest list from a
        // window is ever shown.
        mutableFeatureButtons.value = tempFeatureButtons
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * this view model.
     */
    private val handler = Handler()

    // publishes pending list updates at most once per UPDATE_TIMEOUT
    private val updateRunnable = object : Runnable {
        override fun run() {
            Timber.tag(TAG).i("update triggered: $updateButtonsTriggered")
            if (updateButtonsTriggered) {
                updateButtonsTriggered = false
                if (newUpdateMade) {
                    updateButtons()
                    newUpdateMade = false
                    updateButtonsTriggered = true
                    // Reopening the window after a deferred publish means a steady stream of lists
                    // is shown at most once per timeout.
                    handler.postDelayed(this, UPDATE_TIMEOUT)
                }
            } else {
                updateButtonsTriggered = true
                handler.postDelayed(this, UPDATE_TIMEOUT)
            }
        }
    }

    /**
     * Only the first button with a matching id is updated, in place. If no id matches, the same
     * list is republished unchanged. The list is read when the call is made, but it is changed
     * inside the coroutine.
     */
    fun updateOneButton(newButton: FeatureButton) {
        Timber.tag(TAG).i("update button " + newButton.mFeatureLabel)
        mutableFeatureButtons.value?.let { buttonList ->
            viewModelScope.launch {
                for (item in buttonList) {
                    if (item.id == newButton.id) {
                        updateButtonData(item, newButton)
                        break
                    }
                }

                // The same list instance is assigned again so observers are notified even though
                // only fields of its items changed.
                mutableFeatureButtons.value = buttonList
            }
        }
    }

    private fun updateMultipleButtons(changedButtons: List<FeatureButton>) {
        Timber.tag(TAG).i("update multiple buttons (${changedButtons.size})")
        mutableFeatureButtons.value?.let { buttonList ->
            viewModelScope.launch {
                // Lookup by id keeps the batch linear. If ids repeat in buttonList, the map holds
                // only the last one, so only that button is updated.
                val buttonListMap = makeMap(buttonList)
                changedButtons.forEach { newButton ->
                    buttonListMap[newButton.id]?.let {
                        updateButtonData(it, newButton)
                    }
                }

                mutableFeatureButtons.value = buttonList
            }
        }
    }

    private fun excludeNotImplementedFeatures(newFeatureButtons: List<FeatureButton>): List<FeatureButton> {
        return newFeatureButtons.filter { it.mFeature != CALLING_PARTY_NUMBER_BLOCK && it.mFeature != CALLING_PARTY_NUMBER_UNBLOCK }
    }

    private fun makeMap(buttonList: List<FeatureButton>): HashMap<Int, FeatureButton> {
        val map: HashMap<Int, FeatureButton> = HashMap()
        buttonList.forEach {
            map[it.id] = it
        }

        return map
    }

    /**
     * The target keeps its own id and buttonType; the listed state fields are copied from the new
     * button. Then the label is chosen in order: the user's custom label, the new button's label,
     * the friendly BRIDGE_LINE type name, and finally ButtonUtils' default label.
     */
    internal fun updateButtonData(featureButton: FeatureButton, newFeatureButton: FeatureButton) {
        Timber.tag(TAG).d("updating Feature Button (" + featureButton.id + ", " + featureButton.mFeature + ")")
        featureButton.mIsAllowed = newFeatureButton.mIsAllowed
        featureButton.mLedIndicatorState = newFeatureButton.mLedIndicatorState
        featureButton.mFeature = newFeatureButton.mFeature
        featureButton.mDestination = newFeatureButton.mDestination
        featureButton.mPresenceState = newFeatureButton.mPresenceState
        featureButton.mEnhancedCallForwardingStatus = newFeatureButton.mEnhancedCallForwardingStatus
        var customLabel = getCustomLabel(featureButton.id)

        if (customLabel.isEmpty()) {
            customLabel = when {
                newFeatureButton.mFeatureLabel.isNotEmpty() -> {
                    newFeatureButton.mFeatureLabel
                }
                newFeatureButton.buttonType == FeatureButtonType.BRIDGE_LINE -> {
                    StringUtils.makUserFriendly(newFeatureButton.buttonType.name)
                }
                else -> {
                    ButtonUtils.makeDefaultFeatureLabel(newFeatureButton)
                }
            }
        }
        featureButton.mFeatureLabel = customLabel
    }

    /**
     * Matching is on EditButton.id, not on the map's position key. The first match wins, and ""
     * means no custom label, so an edit whose title is empty also falls back to the defaults in
     * updateButtonData.
     */
    private fun getCustomLabel(id: Int): String {
        if (userEditButtons.isNotEmpty()) {
            userEditButtons.forEach { it ->
                if (it.value.id == id) {
                    return it.value.title
                }
            }
        }
        return ""
    }

    fun saveEditButtonsList(buttonsList: HashMap<Int, EditButton>) {
        // Gson writes the Int keys as JSON object names; the same string is saved, kept in memory
        // as a map and sent as the new positions.
        val json: String = Gson().toJson(buttonsList)
        repository.saveEditButtons(json)
        Timber.tag(TAG).d("save edit list: $json")
        userEditButtons = buttonsList
        repository.sendNewPositions(json)
    }

    fun getEditedButtonsList(): HashMap<Int, EditButton> {
        val gson = Gson()
        // A null or empty stored value gives an empty map; the TypeToken keeps the generic type so
        // Gson can rebuild Int keys and EditButton values.
        val hashmap: HashMap<Int, EditButton> = if (repository.getEditButtons().isNullOrEmpty()) {
            HashMap()
        } else {
            gson.fromJson(repository.getEditButtons(), object : TypeToken<HashMap<Int, EditButton>>() {}.type)
        }
        Timber.tag(TAG).d("get edit list: $hashmap")
        return hashmap
    }

    fun sendEventButton(featureButton: FeatureButton) {
        repository.sendButtonEvent(featureButton, object : IButtonResponseHandler {
            override fun onSuccess() {
                Timber.d("onSuccess: ")
            }

            override fun onError(e: Exception) {
                Timber.e(e, "onError:")
            }
        })
    }

    fun disableRingBack(extension: String) {
        repository.disableRingBack(extension, object : IButtonResponseHandler {
            override fun onSuccess() {
                Timber.d("onSuccess: ")
            }

            override fun onError(e: Exception) {
                Timber.e(e, "onError:")
            }
        })
    }

    val featureButtons: LiveData<List<FeatureButton>>
        get() = mutableFeatureButtons

    /**
     * True when the button needs extra input. Some of the eight alternatives depend on the
     * provider: dialogMap features and HUNT_GROUP_BUSY_POSITION with huntGroupNumber 0 count only
     * for non-IPO, EC500 only for IPO, and a BRIDGE_LINE counts when its LED state is UNDEFINED.
     */
    fun canShowDialog(featureButton: FeatureButton): Boolean {
        return featureButton.mFeature == AUTODIAL && shouldShowData(featureButton)
                || dialogMap.containsKey(featureButton.mFeature) && !isIPOProvider()
                || featureButton.mFeature == PRIORITY_CALL && shouldShowData(featureButton)
                || featureButton.mFeature == WHISPER_PAGE && shouldShowData(featureButton)
                || featureButton.mFeature == DIRECT_DIAL && shouldShowData(featureButton)
                || featureButton.buttonType == FeatureButtonType.BRIDGE_LINE && featureButton.mLedIndicatorState == LedIndicatorState.UNDEFINED
                || featureButton.mFeature == HUNT_GROUP_BUSY_POSITION && featureButton.huntGroupNumber == 0 && !isIPOProvider()
                || featureButton.mFeature == EC500 && isIPOProvider()
    }

    /**
     * && binds tighter than ||: for non-IPO the destination must be editable, and for IPO it must
     * be empty, whatever the editable flag says.
     */
    private fun shouldShowData(featureButton: FeatureButton): Boolean {
        return featureButton.mIsDestinationExtensionEditable && !isIPOProvider() || (featureButton.mDestination.isEmpty() && isIPOProvider())
    }

    /**
     * Checks are tried in order: BRIDGE_LINE wins over any feature, then specific features, then
     * dialogMap, which gives null for unknown features. Here the editable flag alone qualifies
     * even for IPO, unlike shouldShowData.
     */
    fun getDialogTitle(featureButton: FeatureButton): Int? {
        val featureTypeCsdk = featureButton.mFeature
        if (featureButton.buttonType == FeatureButtonType.BRIDGE_LINE) {
            return R.string.additional_data_extension
        } else if (featureTypeCsdk == AUTODIAL && (featureButton.mIsDestinationExtensionEditable || (featureButton.mDestination.isEmpty() && isIPOProvider()))) {
            return R.string.additional_data_extension
        } else if (featureTypeCsdk == PRIORITY_CALL && (featureButton.mIsDestinationExtensionEditable || (featureButton.mDestination.isEmpty() && isIPOProvider()))) {
            return R.string.additional_data_extension
        } else if (featureTypeCsdk == WHISPER_PAGE && (featureButton.mIsDestinationExtensionEditable || (featureButton.mDestination.isEmpty() && isIPOProvider()))) {
            return R.string.additional_data_extension
        } else if (featureTypeCsdk == DIRECT_DIAL && (featureButton.mIsDestinationExtensionEditable || (featureButton.mDestination.isEmpty() && isIPOProvider()))) {
            return R.string.additional_data_extension
        } else if (featureTypeCsdk == AUTO_CALLBACK && (featureButton.mIsDestinationExtensionEditable || (featureButton.mDestination.isEmpty() && isIPOProvider()))) {
            return R.string.additional_data_extension
        } else if (featureTypeCsdk == EC500 && (isIPOProvider())) {
            return R.string.additional_data_extension
        } else if (featureTypeCsdk == HUNT_GROUP_BUSY_POSITION) {
            return R.string.additional_data_group
        }
        return dialogMap[featureTypeCsdk]
    }

    fun getNumberOfItemsPerPage(context: Context?): Int {
        if (numberOfButtonsPerPage == 0) {
            val res: Resources? = context?.resources
            // A null context falls back to 20. Only a nonzero result stays cached, so a resource
            // value of 0 would be read again on every call.
            numberOfButtonsPerPage = res?.getInteger(R.integer.items_per_page) ?: 20
        }

        return numberOfButtonsPerPage
    }

    fun moveServerAppInForeground() {
        // The server app is brought forward only when it runs on the same device as this client.
        if (isConnectedOnSameDevice()) {
            repository.moveServerAppInForeground()
        }
    }

    fun isConnectedOnSameDevice(): Boolean {
        return repository.isConnectedOnSameDevice()
    }

    val visiblePage: String get() {
        // The !! makes this getter throw if the repository has no visible page stored.
        return repository.getVisiblePage()!!
    }

    fun saveFwdBusyNumberConfigured(isConfigured: Boolean) {
        repository.saveFwdBusyNumberConfigured(isConfigured)
    }

    val fwdBusyNumberConfigured: Boolean get() {
        return repository.getFwdBusyNumberConfigured()
    }

    fun saveFwdNumberConfigured(isConfigured: Boolean) {
        repository.saveFwdNumberConfigured(isConfigured)
    }

    val fwdNumberConfigured: Boolean get() {
        return repository.getFwdNumberConfigured()
    }

    fun isIPOProvider(): Boolean {
        return repository.isIPOProvider()
    }

    companion object {
        /**
         * Shared no-op callback used by fetchAvailableButtons and loadUser.
         */
        val responseHandler = object : IButtonResponseHandler {
            override fun onSuccess() {}
            override fun onError(e: Exception) {}
        }
    }
}
