/*
 * Shows a list of feature buttons as cards in a RecyclerView and sends taps and long presses on
 * them to a ButtonClickedListener. changeData swaps in a new list and rebinds everything. Each
 * bind sets the card's label, an optional status row (text, colour and presence icon) and an LED
 * that blinks when alerting. A card is enabled only while the device is unlocked, the server is
 * active and the button is allowed. setDeviceLocked and setServerActive change those shared flags
 * and force a full rebind. Because the view type equals the position, even and odd positions
 * inflate the left and right layouts.
 */
package com.jaltatia.vantageremote.view.adapter

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.model.FeatureButton
import com.jaltatia.vantageremote.model.FeatureButtonType
import com.jaltatia.vantageremote.model.FeatureTypeCsdk
import com.jaltatia.vantageremote.model.LedIndicatorState
import com.jaltatia.vantageremote.model.PresenceState
import com.jaltatia.vantageremote.utils.ButtonUtils
import com.jaltatia.vantageremote.utils.StringUtils
import com.jaltatia.vantageremote.view.callback.ButtonClickedListener
import com.google.android.material.card.MaterialCardView

import timber.log.Timber

class ButtonsListAdapter(context: Context?,
                         private var isDeviceLocked: Boolean,
                         isServerActive: Boolean = true,
                         val clickedListener: ButtonClickedListener,
                         val isIPOProvider: Boolean
) : RecyclerView.Adapter<ButtonsListAdapter.ViewHolder>() {
    /**
     * Filled once in init with the theme's buttonStatusTextColor. getFeatureInfoColor reads its
     * data as the default status text colour. If the context passed in is null, the attribute is
     * never resolved.
     */
    private val typedValue = TypedValue()

    /**
     * Callers can read this through getIsServerActive. It can only be changed through
     * setServerActive, which also shows the toast and rebinds.
     */
    var isServerActive: Boolean = isServerActive
        @JvmName("getIsServerActive") get
        private set

    /**
     * Click handlers index into this list by adapter position. changeData replaces it and calls
     * notifyDataSetChanged, but assigning it directly does not notify.
     */
    var buttonsList: List<FeatureButton> = emptyList()

    /**
     * Declared inner so the click listeners can reach buttonsList and clickedListener of the
     * adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val featureButton: MaterialCardView = view.findViewById(R.id.cardViewLayout)
        val featureStatusInfo: LinearLayout = view.findViewById(R.id.buttonStatusInfo)
        val featureLabel: AppCompatTextView = view.findViewById(R.id.buttonTitle)
        val featureInfo: AppCompatTextView = view.findViewById(R.id.buttonInfo)
        val featureInfoIcon: ImageView = view.findViewById(R.id.buttonInfoIcon)
        private val led: ImageView = view.findViewById(R.id.buttonLed)
        private val activeLedContainer: ViewGroup = view.findViewById(R.id.activeLedBlinkingContainer)
        // Loaded once per holder. setLed starts it on activeLedContainer only for the ALERTING
        // state.
        private val blinking: Animation = AnimationUtils.loadAnimation(featureButton.context, R.anim.blinking)

        init {
            featureButton.setOnClickListener {
                // adapterPosition is NO_POSITION while the item is being removed or the data is
                // pending a rebind. Indexing buttonsList with it would throw, so the click is
                // dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    clickedListener.onButtonClicked(buttonsList[adapterPosition])
                }
            }

            featureButton.setOnLongClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    clickedListener.onButtonLongClicked(buttonsList[adapterPosition])
                }
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire for it.
                return@setOnLongClickListener true
            }
        }

        // Only the card and its label change their enabled state. The status row and LED keep
        // their look.
        fun setEnabled(isEnabled: Boolean) {
            featureButton.isEnabled = isEnabled
            featureLabel.isEnabled = isEnabled
        }

        // Every listed state sets its LED drawable and stops the blinking, except ALERTING, which
        // starts it. Any other value leaves the holder's current drawable and animation as they
        // were.
        fun setLed(ledState: LedIndicatorState) {
            when (ledState) {
                LedIndicatorState.UNDEFINED -> {
                    led.setImageDrawable(getDrawable(R.drawable.ic_led_indicator_undefined))
                    toggleAnimation(false)
                }
                LedIndicatorState.ON -> {
                    led.setImageDrawable(getDrawable(R.drawable.ic_led_indicator_green))
                    toggleAnimation(false)
                }
                LedIndicatorState.OFF -> {
                    led.setImageDrawable(getDrawable(R.drawable.ic_led_indicator_red))
                    toggleAnimation(false)
                }
                LedIndicatorState.ALERTING -> {
                    led.setImageDrawable(getDrawable(R.drawable.ic_led_indicator_alerting))
                    toggleAnimation(true)
                }
                else -> {
                    // do nothing
                }
            }
        }

        // Uses the LED's own context and theme, so drawables that refer to theme attributes
        // resolve against the screen's theme.
        private fun getDrawable(@DrawableRes res: Int): Drawable? {
            return ResourcesCompat.getDrawable(led.context.resources, res, led.context.theme)
        }

        // Holders are recycled, so a holder that blinked for an alerting button would keep
        // blinking when rebound to another state unless the animation is cleared here.
        private fun toggleAnimation(shouldBlink: Boolean) {
            if (shouldBlink) {
                activeLedContainer.startAnimation(blinking)
            } else {
                activeLedContainer.clearAnimation()
            }
        }
    }

    /**
     * Passing true follows attribute references until a final value is reached, so typedValue.data
     * holds a usable colour.
     */
    init {
        context?.theme?.resolveAttribute(R.attr.buttonStatusTextColor, typedValue, true)
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder at the same
     * position. The parity of the type picks the layout; for example, position 3 gives 3 % 2 = 1,
     * which selects the right-hand layout.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The view type is the position, so odd positions use the right-hand layout
        val layoutId = when (viewType % 2 != 0) {
            true -> R.layout.feature_button_item_right
            false -> R.layout.feature_button_item_left
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return buttonsList.size
    }

    /**
     * Binding order: visibility, label, status row, LED, then enabled state, with the enabled
     * state computed from the adapter's current lock and server flags.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val button = buttonsList[position]
        // INVISIBLE rather than GONE keeps the empty item's slot in the layout, so the left and
        // right alternation of the remaining cards stays aligned.
        val buttonVisibility = if (button.emptyItem) View.INVISIBLE else View.VISIBLE
        holder.featureButton.visibility = buttonVisibility


        // A label that is empty or only whitespace is replaced with the one built by
        // ButtonUtils.makeDefaultFeatureLabel.
        val featureLabel = if (button.mFeatureLabel.isBlank()) {
            ButtonUtils.makeDefaultFeatureLabel(button)
        } else {
            button.mFeatureLabel
        }

        // Without a status row the label may wrap to two lines. With one, the label is cut to one
        // line to leave room for it.
        if (!hasStatusInfo(button)) {
            holder.featureLabel.maxLines = 2
            holder.featureStatusInfo.visibility = View.GONE
        } else {
            holder.featureLabel.maxLines = 1
            holder.featureStatusInfo.visibility = View.VISIBLE
            holder.apply {
                // The presence icon appears only for AUTODIAL and BUSY_INDICATOR. Other features
                // show the text alone.
                if (showStatusInfoIcon(button)) {
                    val drawable = ResourcesCompat.getDrawable(featureInfo.resources,
                            getFeatureInfoDrawable(button),
                            featureInfo.context.theme)
                    featureInfoIcon.visibility = View.VISIBLE
                    featureInfoIcon.setImageDrawable(drawable)
                } else {
                    featureInfoIcon.visibility = View.GONE
                }

                val featureInfoColor = getFeatureInfoColor(featureInfo.context, button)
                featureInfo.setTextColor(featureInfoColor)
                featureInfo.text = getFeatureInfoText(featureInfo.resources, button)
            }
        }
        holder.featureLabel.text = featureLabel
        holder.setLed(button.mLedIndicatorState)
        // Only bridge-line buttons log the three flags that decide their enabled state.
        if (button.buttonType == FeatureButtonType.BRIDGE_LINE) {
            Timber.tag(TAG).d("is device locked => %s ,isServerActive => %s ,is allowed => %s", isDeviceLocked, isServerActive, button.mIsAllowed)
        }
        // All three conditions must hold. For example, an allowed button with the server active is
        // still disabled while the device is locked.
        holder.setEnabled(!isDeviceLocked && isServerActive && button.mIsAllowed)
    }

    /**
     * Picks the status text. When isIPOProvider is set, it uses the inner table, where forwarding
     * features read destinations from mEnhancedCallForwardingStatus. Otherwise it uses the outer
     * table, which reads only mDestination and the presence state. It is called only after
     * hasStatusInfo returned true for the same button.
     */
    private fun getFeatureInfoText(resources: Resources, button: FeatureButton) = when {
        isIPOProvider -> {
            val enhancedStatus = button.mEnhancedCallForwardingStatus
            when {
                button.mFeature == FeatureTypeCsdk.AUTODIAL ||
                        button.mFeature == FeatureTypeCsdk.BUSY_INDICATOR -> {
                    StringUtils.makUserFriendly(button.mPresenceState.name)
                }
                button.mFeature == FeatureTypeCsdk.FORWARD_ALL_CALLS -> {
                    enhancedStatus?.let {
                        with(it){
                            mUnconditionalCallForwardingStatus?.mDestinationForInternalForwardCalls
                        }
                    }.toString()
                }
                button.mFeature == FeatureTypeCsdk.FORWARD_BUSY_CALL -> {
                    enhancedStatus?.let {
                        with(it){
                            mBusyCallForwardingStatus?.mDestinationForInternalForwardCalls
                        }
                    }.toString()
                }
                button.mFeature == FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS -> {
                    enhancedStatus?.let {
                        with(it){
                            mNoReplyCallForwardingStatus?.mDestinationForInternalForwardCalls
                        }
                    }.toString()
                }
                // A destination set on the button itself wins. Only when it is empty does the
                // unconditional forwarding destination from the enhanced status show.
                button.mFeature == FeatureTypeCsdk.FORWARD_NUMBER -> {
                    if (button.mDestination.isNotEmpty()){
                        button.mDestination
                    } else {
                        enhancedStatus?.let {
                            with(it){
                                mUnconditionalCallForwardingStatus?.mDestinationForInternalForwardCalls
                            }
                        }.toString()
                    }
                }
                // Same preference as FORWARD_NUMBER, but the fallback is the busy forwarding
                // destination.
                button.mFeature == FeatureTypeCsdk.FORWARD_BUSY_NUMBER -> {
                    if (button.mDestination.isNotEmpty()) {
                        button.mDestination
                    } else {
                        enhancedStatus?.let {
                            with(it){
                                mBusyCallForwardingStatus?.mDestinationForInternalForwardCalls
                            }
                        }.toString()
                    }
                }
                else -> {
                    resources.getString(R.string.label_not_implemented)
                }
            }



        }
        // Reached only when isIPOProvider is false. Here both forwarding kinds show the button's
        // own destination.
        button.mFeature == FeatureTypeCsdk.AUTODIAL || button.mFeature == FeatureTypeCsdk.BUSY_INDICATOR -> {
            StringUtils.makUserFriendly(button.mPresenceState.name)
        }
        button.mFeature == FeatureTypeCsdk.FORWARD_ALL_CALLS ||
                button.mFeature == FeatureTypeCsdk.FORWARD_BUSY_NO_ANSWER_CALLS -> {
            button.mDestination
        }
        else -> {
            resources.getString(R.string.label_not_implemented)
        }
    }

    /**
     * Starts from the themed default colour. It switches to presence_yellow only for presence
     * features whose state is ON_A_CALL, DO_NOT_DISTURB, BUSY or AWAY. AVAILABLE, offline and
     * other states keep the default.
     */
    private fun getFeatureInfoColor(context: Context, button: FeatureButton): Int {
        var featureInfoColor = typedValue.data

        if (button.mFeature == FeatureTypeCsdk.AUTODIAL || button.mFeature == FeatureTypeCsdk.BUSY_INDICATOR) {
            when (button.mPresenceState) {
                PresenceState.ON_A_CALL,
                PresenceState.DO_NOT_DISTURB,
                PresenceState.BUSY,
                PresenceState.AWAY -> {
                    featureInfoColor = ResourcesCompat.getColor(context.resources, R.color.presence_yellow, context.theme)
                }
            }
        }
        return featureInfoColor
    }

    /**
     * Maps the presence state to an icon. OUT_OF_OFFICE and OFFLINE share the offline icon. Any
     * other state, or a non-presence feature, gets the unavailable icon.
     */
    private fun getFeatureInfoDrawable(button: FeatureButton): Int = when {
        button.mFeature == FeatureTypeCsdk.AUTODIAL || button.mFeature == FeatureTypeCsdk.BUSY_INDICATOR ->
            when (button.mPresenceState) {
                PresenceState.ON_A_CALL -> R.drawable.ic_presence_on_call
                PresenceState.DO_NOT_DISTURB -> R.drawable.ic_presence_dnd
                PresenceState.BUSY -> R.drawable.ic_presence_busy
                PresenceState.AWAY -> R.drawable.ic_presence_away
                PresenceState.AVAILABLE -> R.drawable.ic_presence_available
                PresenceState.OUT_OF_OFFICE,
                PresenceState.OFFLINE -> R.drawable.ic_presence_offline
                else -> R.drawable.ic_presence_unavailable
            }
        else -> R.drawable.ic_presence_unavailable
    }

    /**
     * Stores the given list as buttonsList and rebinds every item, which also recomputes view
     * types because they depend on position.
     */
    fun changeData(jsonButtons: List<FeatureButton>) {
        Timber.tag(TAG).d("list: $jsonButtons")
        buttonsList = jsonButtons
        notifyDataSetChanged()
    }

    fun setDeviceLocked(isDeviceLocked: Boolean) {
        // Returns early on an unchanged value, so repeated calls do not trigger needless full
        // rebinds.
        if (isDeviceLocked == this.isDeviceLocked) return

        Timber.tag(TAG).e("Setting device ${if (isDeviceLocked) "locked and disabling" else "unlocked and enabling"} buttons")
        this.isDeviceLocked = isDeviceLocked
        notifyDataSetChanged()
    }

    /**
     * The context is needed only for the toast, which shows when the server turns inactive. An
     * unchanged value returns before it, so repeated inactive reports do not stack toasts.
     */
    fun setServerActive(isServerActive: Boolean, context: Context) {
        if (isServerActive == this.isServerActive) return

        Timber.tag(TAG).d("Server is ${if (isServerActive) "active, enabling" else "inactive, disabling"} buttons")
        if(!isServerActive) {
            Toast.makeText(context, R.string.phone_not_reachable, Toast.LENGTH_LONG).show()
        }
        this.isServerActive = isServerActive
        notifyDataSetChanged()
    }

    /**
     * Decides whether the status row is shown, and so whether getFeatureInfoText, the colour and
     * the icon are computed at all. In the IPO branch, the forwarding cases dereference
     * mEnhancedCallForwardingStatus with !!, so it must be non-null for those features.
     */
    private fun hasStatusInfo(button: FeatureButton): Boolean {
        if (isIPOProvider){
            val enhancedStatus = button.mEnhancedCallForwardingStatus

            when (button.mFeature) {
                FeatureTypeCsdk.AUTODIAL -> {
                    // An AUTODIAL button whose destination can still be edited shows no status,
                    // even when its presence is known.
                    return !button.mIsDestinationExtensionEditable && button.mPresenceState != PresenceState.UNKNOWN
                }
                FeatureTypeCsdk.BUSY_INDICATOR -> {
                    return button.mPresenceState != PresenceState.UNKNOWN
                }
                FeatureTypeCsdk.FORWARD_ALL_CALLS -> {
                    return with(enhancedStatus){
                        this!!.mUnconditionalCallForwardingStatus.mDestinationForInternalForwardCalls
                    }.isNotEmpty()
                }
                FeatureTypeCsdk.FORWARD_BUSY_CALL -> {
                    return with(enhancedStatus){
                        this!!.mBusyCallForwardingStatus.mDestinationForInternalForwardCalls
                    }.isNotEmpty()
                }
                FeatureTypeCsdk.FORWARD_NO_ANSWER_CALLS -> {
                    return with(enhancedStatus){
                        this!!.mNoReplyCallForwardingStatus.mDestinationForInternalForwardCalls
                    }.isNotEmpty()
                }
                // True as soon as the button has its own destination. Otherwise it depends on the
                // unconditional forwarding destination, matching the text chosen in
                // getFeatureInfoText.
                FeatureTypeCsdk.FORWARD_NUMBER -> {
                    return if (button.mDestination.isNotEmpty()) {
                        true
                    } else {
                        with(enhancedStatus){
                            this!!.mUnconditionalCallForwardingStatus.mDestinationForInternalForwardCalls
                        }.isNotEmpty()
                    }
                }
                FeatureTypeCsdk.FORWARD_BUSY_NUMBER -> {
                    return if (button.mDestination.isNotEmpty()) {
                        true
                    } else {
                        with(enhancedStatus){
                            this!!.mBusyCallForwardingStatus.mDestinationForInternalForwardCalls
                        }.isNotEmpty()
                    }
                }
                else -> return false
            }
        } else {
            // For the non-IPO case, only presence features and the two forwarding features can
            // have a status row. The forwarding ones need a non-empty mDestination.
            return when (button.mFeature) {
                FeatureTypeCsdk.AUTODIAL -> {
                    !button.mIsDestinationExtensionEditable && button.mPresenceState != PresenceState.UNKNOWN
                }
                FeatureTypeCsdk.BUSY_INDICATOR -> {
                    button.mPresenceState != PresenceState.UNKNOWN
                }
                FeatureTypeCsdk.FORWARD_ALL_CALLS, FeatureTypeCsdk.FORWARD_BUSY_NO_ANSWER_CALLS -> {
                    button.mDestination.isNotEmpty()
                }
                else -> false
            }

        }
    }

    /**
     * Must agree with getFeatureInfoDrawable, whose presence mapping applies only to these two
     * features.
     */
    private fun showStatusInfoIcon(button: FeatureButton) = when (button.mFeature) {
        FeatureTypeCsdk.AUTODIAL, FeatureTypeCsdk.BUSY_INDICATOR -> true
        else -> false
    }

    companion object {
        /**
         * Tag used for the Timber log lines in this adapter.
         */
        val TAG = ButtonsListAdapter::class.java.simpleName
    }
}
