/*
 * Groups three immutable CallForwardingStatusCSDK values, one each for unconditional, busy and
 * no-reply forwarding. Callers can then read all forwarding conditions from one object.
 */
package com.jaltatia.vantageremote.model;

public class EnhancedCallForwardingStatusCSDK {
    public final CallForwardingStatusCSDK mBusyCallForwardingStatus;
    public final CallForwardingStatusCSDK mNoReplyCallForwardingStatus;
    public final CallForwardingStatusCSDK mUnconditionalCallForwardingStatus;

    /**
     * Builds three separate disabled statuses rather than sharing one, so each slot has its own
     * object.
     */
    EnhancedCallForwardingStatusCSDK() {
        this(new CallForwardingStatusCSDK(), new CallForwardingStatusCSDK(), new CallForwardingStatusCSDK());
    }

    /**
     * The order is unconditional, busy, no reply, which differs from the field declaration order.
     */
    public EnhancedCallForwardingStatusCSDK(CallForwardingStatusCSDK unconditionalCallForwardingStatus, CallForwardingStatusCSDK busyCallForwardingStatus, CallForwardingStatusCSDK noReplyCallForwardingStatus) {
        this.mUnconditionalCallForwardingStatus = unconditionalCallForwardingStatus;
        this.mBusyCallForwardingStatus = busyCallForwardingStatus;
        this.mNoReplyCallForwardingStatus = noReplyCallForwardingStatus;
    }
}
