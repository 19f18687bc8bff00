// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

import java.util.UUID;

public class CallLog {
    /**
     * A random UUID here, whereas Linphone returns the SIP Call-ID that the call carried.
     */
    private final String callId = UUID.randomUUID().toString();
    private final Call.Dir dir;
    private final Address fromAddress;
    private final Address toAddress;
    private final long startDate = System.currentTimeMillis();
    Call.Status status;
    int duration;

    CallLog(Call.Dir dir, Address fromAddress, Address toAddress) {
        this.dir = dir;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.status = dir == Call.Dir.Incoming ? Call.Status.Missed : Call.Status.Aborted;
    }

    public String getCallId() {
        return callId;
    }

    public Call.Dir getDir() {
        return dir;
    }

    public Address getFromAddress() {
        return fromAddress;
    }

    public Address getToAddress() {
        return toAddress;
    }

    /** In seconds since the epoch. */
    public long getStartDate() {
        return startDate / 1000;
    }

    public Call.Status getStatus() {
        return status;
    }

    public String toStr() {
        return (dir == Call.Dir.Outgoing ? "Outgoing" : "Incoming") + " call at " + new java.util.Date(startDate)
                + "\nFrom: " + fromAddress.asString() + "\nTo: " + toAddress.asString()
                + "\nStatus: " + status + "\nDuration: " + duration + " seconds";
    }
}
