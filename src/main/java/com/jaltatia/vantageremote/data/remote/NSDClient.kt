/*
 * Finds button-module services on the local network through Android's network service discovery
 * and reports each one found or lost to a single ServiceFoundCallback. startServiceDiscovery
 * stores the callback and starts discovery with the one listener built in init. That listener
 * ignores services of other types, resolves each matching one, and posts results to the main
 * thread. The callback must be set before any result arrives, because the listener dereferences it
 * with !!. stopServiceDiscovery unregisters that same listener, so a later start reuses it.
 */
package com.jaltatia.vantageremote.data.remote

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import timber.log.Timber

class NSDClient(context: Context) {
    /**
     * Compared by equality with each found service's serviceType, so this exact text, trailing dot
     * included, decides which services get resolved.
     */
    private val SERVICETYPE = "_buttonmodule._tcp."
    private val mNsdManager: NsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    /**
     * Set by startServiceDiscovery and null until then; the posted found and lost handlers throw
     * if it is still null when they run.
     */
    internal var mCallback: ServiceFoundCallback? = null
    private val mDiscoveryListener: NsdManager.DiscoveryListener

    interface ServiceFoundCallback {
        fun onServiceFound(name: String, host: String, port: Int)
        fun onServiceLost(name: String)
    }

    init {
        mDiscoveryListener = object : NsdManager.DiscoveryListener {
            /**
             * Called as soon as service discovery begins.
             */
            override fun onDiscoveryStarted(regType: String) {
                Timber.tag(TAG).d("onDiscoveryStarted")
            }

            override fun onServiceFound(service: NsdServiceInfo) {
                // A service was found
                Timber.tag(TAG).d("onServiceFound : $service")
                if (service.serviceType != SERVICETYPE) {
                    Timber.tag(TAG).d("Unknown Service Type: %s", service.serviceType)
                } else {
                    // A new listener is created for each matching service and handed to
                    // resolveService together with it.
                    val resolveListener: NsdManager.ResolveListener = object : NsdManager.ResolveListener {
                        // A failed resolve is only logged, so that service is neither reported nor
                        // retried.
                        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                            Timber.tag(TAG).e("onResolveFailed: $errorCode")
                        }

                        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                            Timber.tag(TAG).d("onServiceResolved: $serviceInfo")
                            val port = serviceInfo.port
                            val host = serviceInfo.host
                            val server = "IP: " + host.hostAddress + ":" + port + " Name: " + serviceInfo.serviceName
                            Timber.tag(TAG).d("displayServerDetails. server=$server")

                            //--- Take the part of the service name after the '@'
                            val address = serviceInfo.serviceName.substringAfter(CommUtil.SERVICE_NAME_DELIMITER)
                            // The host passed on is the text after CommUtil.SERVICE_NAME_DELIMITER
                            // in the service name, not the resolved address, which is only logged;
                            // substringAfter returns the whole name when the delimiter is absent.
                            // Posting to the main looper runs the callback on the UI thread rather
                            // than the discovery callback thread.
                            Handler(Looper.getMainLooper()).post { mCallback!!.onServiceFound(serviceInfo.serviceName, address, port) }
                        }
                    }

                    //--- Sleep for a bit before resolving
                    SystemClock.sleep(200)

                    // The sleep above blocks the thread delivering this discovery callback for 200
                    // ms before the resolve starts.
                    mNsdManager.resolveService(service, resolveListener)
                }
            }

            override fun onServiceLost(service: NsdServiceInfo) {
                // When the network service is no longer available.
                Timber.tag(TAG).e("onServiceLost" + service)
                // Only the name is reported, so the receiver must match it against the name given
                // earlier to onServiceFound.
                Handler(Looper.getMainLooper()).post { mCallback!!.onServiceLost(service.serviceName) }
            }

            override fun onDiscoveryStopped(serviceType: String) {
                Timber.tag(TAG).i("onDiscoveryStopped: $serviceType")
            }

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                Timber.tag(TAG).e("onStartDiscoveryFailed: $errorCode")
                try {
                    // Any exception from stopping here is logged rather than thrown out of the
                    // callback.
                    mNsdManager.stopServiceDiscovery(this)
                } catch (e: Exception) {
                    Timber.e(e)
                }

            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                Timber.tag(TAG).e("onStopDiscoveryFailed: $errorCode")
                try {
                    // A second failure of this stop call is caught and logged.
                    mNsdManager.stopServiceDiscovery(this)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Replaces any earlier callback, then restarts discovery. The stop call clears an earlier
     * registration of the shared listener, and its exception is ignored when there is none, as on
     * first use. The caller's thread is blocked for 500 ms between stop and start.
     */
    fun startServiceDiscovery(callback: ServiceFoundCallback) {
        mCallback = callback

        try {
            mNsdManager.stopServiceDiscovery(mDiscoveryListener)
        } catch (e: Exception) {
            //--- ignore
        }

        SystemClock.sleep(500)
        mNsdManager.discoverServices(SERVICETYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener)
    }

    /**
     * Exceptions, for example when discovery is not running, are logged and not thrown.
     */
    fun stopServiceDiscovery() {
        try {
            mNsdManager.stopServiceDiscovery(mDiscoveryListener)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    companion object {
        internal val TAG = NSDClient::class.java.simpleName
    }
}
