package com.jaltatia.vantageremote.utils

import android.os.Build
import java.util.Locale

private const val VANTAGE_MODEL_K165 = "K165"

/**
 * Returns K165 for Jaltatia devices whose PRODUCT equals BOARD, ignoring case. Otherwise returns the
 * raw PRODUCT.
 */
fun getModelName(): String {
    return if (Build.MANUFACTURER != null && Build.MANUFACTURER.equals("Jaltatia", true) &&
        Build.PRODUCT != null && Build.PRODUCT.uppercase(Locale.getDefault()).equals(Build.BOARD,true))
            VANTAGE_MODEL_K165
        else
            Build.PRODUCT
}
