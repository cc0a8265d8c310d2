/*
 * Holds the forwarding settings for one call-forwarding condition as immutable fields. There is a
 * flag and a destination for internal calls, and a flag and a destination for external calls.
 */
package com.jaltatia.vantageremote.model;

public class CallForwardingStatusCSDK {
    public final boolean mExternalForwardEnabled;
    public final String mDestinationForExternalForwardCalls;
    public final boolean mInternalForwardEnabled;
    public final String mDestinationForInternalForwardCalls;

    /**
     * The package-private default means both directions are disabled with empty destinations.
     */
    CallForwardingStatusCSDK() {
        this(false, "", false, "");
    }

    /**
     * The arguments come internal pair first, then external pair, unlike the field order. Swapping
     * them silently mixes the two directions.
     */
    public CallForwardingStatusCSDK(boolean internalForwardEnabled, String destinationForInternalForwardCalls, boolean externalForwardEnabled, String destinationForExternalForwardCalls) {
        this.mInternalForwardEnabled = internalForwardEnabled;
        this.mDestinationForInternalForwardCalls = destinationForInternalForwardCalls;
        this.mExternalForwardEnabled = externalForwardEnabled;
        this.mDestinationForExternalForwardCalls = destinationForExternalForwardCalls;
    }
}
