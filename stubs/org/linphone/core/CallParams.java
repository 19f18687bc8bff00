// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class CallParams {
    private boolean videoEnabled;
    private boolean lowBandwidthEnabled;
    private int audioBandwidthLimit;
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private String recordFile;
    PayloadType usedAudioPayloadType;

    CallParams() {
    }

    CallParams copy() {
        CallParams copy = new CallParams();
        copy.videoEnabled = videoEnabled;
        copy.lowBandwidthEnabled = lowBandwidthEnabled;
        copy.audioBandwidthLimit = audioBandwidthLimit;
        copy.mediaEncryption = mediaEncryption;
        copy.recordFile = recordFile;
        copy.usedAudioPayloadType = usedAudioPayloadType;
        return copy;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isLowBandwidthEnabled() {
        return lowBandwidthEnabled;
    }

    public void setLowBandwidthEnabled(boolean lowBandwidthEnabled) {
        this.lowBandwidthEnabled = lowBandwidthEnabled;
    }

    public void setAudioBandwidthLimit(int audioBandwidthLimit) {
        this.audioBandwidthLimit = audioBandwidthLimit;
    }

    public MediaEncryption getMediaEncryption() {
        return mediaEncryption;
    }

    public void setMediaEncryption(MediaEncryption mediaEncryption) {
        this.mediaEncryption = mediaEncryption;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    /** No video is sent or received, so there is no definition and no frame rate. */
    public VideoDefinition getSentVideoDefinition() {
        return null;
    }

    public VideoDefinition getReceivedVideoDefinition() {
        return null;
    }

    public float getSentFramerate() {
        return 0;
    }

    public float getReceivedFramerate() {
        return 0;
    }

    /** The first enabled audio codec once the call runs; null before. */
    public PayloadType getUsedAudioPayloadType() {
        return usedAudioPayloadType;
    }

    /** No video is carried, so there is never a video codec in use. */
    public PayloadType getUsedVideoPayloadType() {
        return null;
    }
}
