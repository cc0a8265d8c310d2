package com.jaltatia.vantageremote.utils

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

object IpUtils {
    private val IPV4 = Regex("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)")
    private val HEX_GROUP = Regex("[0-9a-fA-F]{1,4}")

    /** An IPv4 address, optionally followed by ":port" */
    fun validateIPv4URL(url: String): Boolean {
        return IPV4.matches(url.substringBefore(':')) && (!url.contains(':') || isPort(url.substringAfter(':')))
    }

    /** An IPv6 address, plain, in brackets, or as "[address]:port" */
    fun validateIPv6URL(url: String): Boolean {
        val address = if (hasPortIpV6(url)) url.substring(1, url.lastIndexOf("]:")) else url.removeSurrounding("[", "]")
        // A scope such as "%wlan0" may follow a link-local address
        val halves = address.substringBefore('%').split("::")
        if (halves.size > 2) return false
        val groups = halves.filter { it.isNotEmpty() }.flatMap { it.split(':') }
        return groups.all { HEX_GROUP.matches(it) } && if (halves.size == 2) groups.size < 8 else groups.size == 8
    }

    /** True for "[address]:port" */
    fun hasPortIpV6(url: String): Boolean {
        return url.startsWith("[") && url.contains("]:") && isPort(url.substringAfterLast("]:"))
    }

    /** The first address of this device that is not a loopback one, or "" when there is none */
    fun getIPAddress(useIPv4: Boolean): String {
        for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (address in Collections.list(networkInterface.inetAddresses)) {
                if (!address.isLoopbackAddress && (address is Inet4Address) == useIPv4) {
                    return address.hostAddress?.substringBefore('%') ?: ""
                }
            }
        }
        return ""
    }

    private fun isPort(port: String): Boolean = port.toIntOrNull() in 1..65535 && port.all { it.isDigit() }
}
