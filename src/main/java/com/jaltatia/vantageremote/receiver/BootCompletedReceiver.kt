/*
 * Launches the main activity after a boot or quick-boot broadcast, but only when start-on-boot is
 * enabled, remember-device is set, a saved address exists and automatic pairing is not available.
 * Every input is read fresh from the default shared preferences and CommUtil on each broadcast, so
 * nothing is kept between calls.
 */
package com.jaltatia.vantageremote.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants.INTENT_EXTRA_START_FROM_ELAN
import com.jaltatia.vantageremote.data.local.DefaultValues
import com.jaltatia.vantageremote.data.local.PreferenceKeys
import com.jaltatia.vantageremote.data.remote.CommUtil
import com.jaltatia.vantageremote.view.ui.MainActivity
import timber.log.Timber

/**
 * This class is used to manage BootCompleted event. If auto start is enabled and vantageremote is configured
 * to remember device then it will start vantageremote if automatic pairing is not available
 */
class BootCompletedReceiver:BroadcastReceiver() {

    /**
     * This action is compared alongside the standard boot-completed action, so a quick-boot
     * power-on broadcast also triggers the launch.
     */
    private val QUICKBOOT_POWERON = "android.intent.action.QUICKBOOT_POWERON"

    override fun onReceive(context: Context, intent: Intent?) {
       val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val shouldStart = preferences.getBoolean(PreferenceKeys.KEY_START_ON_BOOT, DefaultValues.DEFAULT_KEY_START_ON_BOOT)
        val shouldAutoLogin = preferences.getBoolean(PreferenceKeys.KEY_REMEMBER_DEVICE, false)

        val previousConnectedDeviceAddress = preferences.getString(PreferenceKeys.KEY_VALID_ADDRESS,"")
        // A missing or empty saved address counts as no previous connection, which blocks the
        // launch.
        val previousConnection : Boolean = !previousConnectedDeviceAddress.isNullOrEmpty()

        val automaticParingAvailable = CommUtil.isAutomaticParingAvailable(context)

        Timber.d("Message received: %s, should start : %s, shouldAutoLogin : %s, previousConnection : %s",
             intent?.action,shouldStart, shouldAutoLogin, previousConnection)

        // All three settings must be true; if any is false, the broadcast is only logged.
        if(shouldAutoLogin && previousConnection && shouldStart) {

            if (Intent.ACTION_BOOT_COMPLETED == intent?.action
                || QUICKBOOT_POWERON == intent?.action
            ) {
                if (!automaticParingAvailable) {
                    val intent = Intent(context, MainActivity::class.java)
                    intent.putExtra(INTENT_EXTRA_START_FROM_ELAN, true)
                    // NEW_TASK is needed to start an activity from a receiver context, and
                    // CLEAR_TASK clears any existing task first.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    Timber.d("Starting vantageremote from BootCompletedReceiver")
                    context.startActivity(intent)
                }
            }
        }
    }
}
