// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class PayloadType {
    private final String mimeType;
    private final int clockRate;
    private final int channels;
    private boolean enabled = true;

    PayloadType(String mimeType, int clockRate, int channels) {
        this.mimeType = mimeType;
        this.clockRate = clockRate;
        this.channels = channels;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getClockRate() {
        return clockRate;
    }

    public int getChannels() {
        return channels;
    }

    public boolean enabled() {
        return enabled;
    }

    public int enable(boolean enabled) {
        this.enabled = enabled;
        return 0;
    }
}
