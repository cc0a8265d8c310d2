package com.jaltatia.vantageremote.data.remote

import android.content.ContentResolver
import android.content.Context
import android.text.InputFilter
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants.CHARACTER_DOT
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants.CHARACTER_STAR
import com.jaltatia.vantageremote.utils.VantageDBHelper
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import timber.log.Timber

object CommUtil {
    private val TAG = CommUtil::class.java.simpleName

    const val SERVICE_NAME_DELIMITER = "@"

    // 2^132
    const val TWO_POW_132 = "5444517870735015415413993718908291383296"

    // 2^32
    const val TWO_POW_32 = "4294967296"

    const val VANTAGE_CONNECT_APPLICATION_ID = "com.jaltatia.android.vantage.basic"

    const val HASH_ALGORITHM: String = "SHA-256"

    /**
     * Formats the first interface that is up, not virtual and has a hardware address, e.g.
     * "0A:1B:2C:3D:4E:5F " with a trailing space. Returns "" if no interface qualifies or a
     * SocketException occurs.
     */
    fun getMacAddress(): String {
        var hardwareAddress: ByteArray?
        val buffer = StringBuilder()
        try {

            val networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in networkInterfaceList) {
                if (!(networkInterface.isVirtual) && (networkInterface.isUp)) {
                    hardwareAddress = networkInterface.hardwareAddress
                    if (hardwareAddress != null) {
                        for (i in hardwareAddress.indices) {
                            // %02X on a negative byte still prints two hex digits, e.g. -1 prints
                            // as FF.
                            val hexString = String.format(
                                    "%02X%s",
                                    hardwareAddress[i],
                                    if (i < hardwareAddress.size - 1) ":" else ""
                            )
                            buffer.append(hexString)
                        }
                        buffer.append(" ")
                        break
                    }
                }
            }
        } catch (e: SocketException) {
            Timber.tag(TAG).d(e, "getMacAddress")
        }
        return buffer.toString()
    }

    @Suppress("LocalVariableName")
    fun bitwiseOr(bytes1: ByteArray, bytes2: ByteArray): ByteArray {
        // Swaps the arguments so bytes1 is never the shorter array. The result has the longer
        // length, e.g. [0x01,0x02] or [0x10] gives [0x11,0x02].
        if (bytes1.size < bytes2.size)
            return bitwiseOr(bytes2, bytes1)

        // The clone leaves the caller's arrays unchanged and carries the longer array's extra
        // bytes over unmodified.
        val result = bytes1.clone()
        for (i in bytes2.indices) {
            // toUInt sign-extends, but toByte keeps only the low eight bits of the OR, so each
            // byte comes out exact.
            result[i] = (result[i].toUInt() or bytes2[i].toUInt()).toByte()
        }
        return result
    }

    /**
     * Checks if the given address is associated with this devices
     *
     * @param addr InetAddress to check.
     * @return true if InetAddress is equal to ones from this devices
     */
    fun isThisMyIpAddress(addr: InetAddress): Boolean {
        // Check if the address is a valid special local or loop back
        if (addr.isAnyLocalAddress || addr.isLoopbackAddress) {
            // Wildcard and loopback addresses count as local without looking up any interface.
            return true
        }

        // Check if the address is defined on any interface
        try {
            // A non-null result means an interface on this device holds the address.
            return NetworkInterface.getByInetAddress(addr) != null
        }
        catch (e: SocketException) {
            // A failed lookup is treated as not local.
            return false
        }
    }

    /**
     * The keyboards loaded by virtual machines show small asterisk (*) as the floating point.
     * This InputFilter replaces this character in the user input with a dot.
     */
    val keyboardInputFilter: InputFilter = InputFilter { source, _, _, _, _, _ ->
        source?.toString()?.replace(CHARACTER_STAR, CHARACTER_DOT)
    }

    private fun getParam(contentResolver: ContentResolver, param: String): String {
        val ret = VantageDBHelper.getParameter(contentResolver, param)
        Timber.d("param $param : $ret")
        return ret
    }

    /**
     * Checks whether the button module is enabled and VantageConnect is the active phone app.
     * @return true if the button module is enabled and VantageConnect is the active CSDK based phone app
     */
    fun isAutomaticParingAvailable(context: Context): Boolean {
        // Both parameters come back as strings, so pairing needs exactly "1" and exactly the
        // package id.
        val isButtonModuleEnable = getParam(context.contentResolver, "ButtonModuleEnable")
        val activePhoneApp = getParam(context.contentResolver, "ActiveCsdkBasedPhoneApp")
        val localParingAvailable = isButtonModuleEnable == "1" &&
                activePhoneApp == VANTAGE_CONNECT_APPLICATION_ID
        Timber.d("localParingAvailable = %s", localParingAvailable)
        return localParingAvailable
    }
}
