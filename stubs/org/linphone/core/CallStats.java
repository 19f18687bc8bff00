// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class CallStats {
    private final StreamType type;

    CallStats(StreamType type) {
        this.type = type;
    }

    public StreamType getType() {
        return type;
    }
}
