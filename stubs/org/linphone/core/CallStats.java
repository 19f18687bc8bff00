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

    // No media flows, so every figure is zero and ICE never starts.

    public float getDownloadBandwidth() {
        return 0;
    }

    public float getUploadBandwidth() {
        return 0;
    }

    public float getEstimatedDownloadBandwidth() {
        return 0;
    }

    public IceState getIceState() {
        return IceState.NotActivated;
    }

    public AddressFamily getIpFamilyOfRemote() {
        return AddressFamily.Unspec;
    }

    public float getSenderLossRate() {
        return 0;
    }

    public float getReceiverLossRate() {
        return 0;
    }

    public float getSenderInterarrivalJitter() {
        return 0;
    }

    public float getReceiverInterarrivalJitter() {
        return 0;
    }

    public float getJitterBufferSizeMs() {
        return 0;
    }
}
