package com.jaltatia.vantageremote.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants.INTENT_EXTRA_START_FROM_ELAN
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants.RECONNECT_LOCAL_INTENT
import com.jaltatia.vantageremote.view.ui.MainActivity
import timber.log.Timber

/**
 * This is used to handle the external reconnect event.
 * If the app is not running, then it starts vantageremote
 * If the app is already running, then it asks it to reconnect
 */
class ReconnectReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("onReceiveReconnect")
        // With a null context nothing happens.
        context?.let {
            val appRunning = MainActivity.active
            Timber.d("appRunning %s",appRunning)

            // If the app is not running, it is launched the same way as at boot. If it is running,
            // a local broadcast asks MainActivity to reconnect rather than restarting it.
            if (!appRunning) {
                val localIntent = Intent(context, MainActivity::class.java)
                localIntent.putExtra(INTENT_EXTRA_START_FROM_ELAN, true)
                // No CLEAR_TASK here, unlike the boot launch.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(localIntent)
            }
            else {
                //inform mainActivity to try to reconnect
                Timber.d("send %s",RECONNECT_LOCAL_INTENT)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent(RECONNECT_LOCAL_INTENT))
            }
        }
    }
}
