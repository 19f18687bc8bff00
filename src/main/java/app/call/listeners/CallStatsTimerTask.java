/*
 * A periodic TimerTask that drives the in-call statistics display. It carries the call plus the
 * TextViews and containers for the audio and video figures. Each run checks that the call and the
 * required views are present, then posts a StatsUpdateRunnable that reads the stats and fills
 * these views. When something is missing it cancels the activity's statsTimer instead, ending the
 * cycle, which CallStateListener also stops when the call ends or fails.
 */
package app.call.listeners;

import android.view.View;
import android.widget.TextView;

import java.util.TimerTask;

import org.linphone.call.CallActivity;
import org.linphone.core.Call;

public final class CallStatsTimerTask extends TimerTask {
    /**
     * call is read by StatsUpdateRunnable on every refresh; a null call stops the timer at the
     * next run.
     */
    public final CallActivity activity;
    public final Call call;
    /**
     * StatsUpdateRunnable hands these views to CallActivity.displayMediaStats by argument
     * position, so each field's slot there decides what it shows.
     */
    public final TextView audioLatencyText;
    public final TextView audioJitterText;
    public final TextView audioPacketLossText;
    public final TextView audioCodecText;
    public final TextView audioSendBitrateText;
    public final TextView audioReceiveBitrateText;
    public final View audioStatsContainer;
    public final TextView videoCodecText;
    public final TextView videoJitterText;
    public final TextView videoLatencyText;
    public final TextView videoPacketLossText;
    public final TextView videoSendBitrateText;
    public final TextView videoReceiveBitrateText;
    public final TextView videoResolutionText;
    public final TextView videoFpsText;
    public final TextView videoExtraText;
    public final TextView videoDisplayFilterText;
    public final View videoStatsContainer;
    public final TextView codecNameText;
    public final TextView sampleRateText;
    public final TextView packetsSentText;
    public final TextView packetsReceivedText;
    public final TextView bytesSentText;
    public final TextView bytesReceivedText;
    public final TextView rttText;
    public final TextView encryptionText;
    public final TextView sessionText;
    public final TextView durationText;
    public final TextView qualityText;

    /**
     * Stores every reference as given, without checks; null views are allowed here and are only
     * tested when run fires.
     */
    public CallStatsTimerTask(CallActivity activity, Call call, TextView audioLatencyText, TextView audioJitterText, TextView audioPacketLossText, TextView audioCodecText, TextView audioSendBitrateText, TextView audioReceiveBitrateText, View audioStatsContainer, TextView videoCodecText, TextView videoJitterText, TextView videoLatencyText, TextView videoPacketLossText, TextView videoSendBitrateText, TextView videoReceiveBitrateText, TextView videoResolutionText, TextView videoFpsText, TextView videoExtraText, TextView videoDisplayFilterText, View videoStatsContainer, TextView codecNameText, TextView sampleRateText, TextView packetsSentText, TextView packetsReceivedText, TextView bytesSentText, TextView bytesReceivedText, TextView rttText, TextView encryptionText, TextView sessionText, TextView durationText, TextView qualityText) {
        this.activity = activity;
        this.call = call;
        this.audioLatencyText = audioLatencyText;
        this.audioJitterText = audioJitterText;
        this.audioPacketLossText = audioPacketLossText;
        this.audioCodecText = audioCodecText;
        this.audioSendBitrateText = audioSendBitrateText;
        this.audioReceiveBitrateText = audioReceiveBitrateText;
        this.audioStatsContainer = audioStatsContainer;
        this.videoCodecText = videoCodecText;
        this.videoJitterText = videoJitterText;
        this.videoLatencyText = videoLatencyText;
        this.videoPacketLossText = videoPacketLossText;
        this.videoSendBitrateText = videoSendBitrateText;
        this.videoReceiveBitrateText = videoReceiveBitrateText;
        this.videoResolutionText = videoResolutionText;
        this.videoFpsText = videoFpsText;
        this.videoExtraText = videoExtraText;
        this.videoDisplayFilterText = videoDisplayFilterText;
        this.videoStatsContainer = videoStatsContainer;
        this.codecNameText = codecNameText;
        this.sampleRateText = sampleRateText;
        this.packetsSentText = packetsSentText;
        this.packetsReceivedText = packetsReceivedText;
        this.bytesSentText = bytesSentText;
        this.bytesReceivedText = bytesReceivedText;
        this.rttText = rttText;
        this.encryptionText = encryptionText;
        this.sessionText = sessionText;
        this.durationText = durationText;
        this.qualityText = qualityText;
    }

    @Override
    public void run() {
        CallActivity callActivity = this.activity;
        // With no call, or with any required view missing, the task cancels its own timer (statsTimer)
        // instead of refreshing, so statsTimer must already be set when it runs.
        if (this.call == null) {
            // Cancelling the Timer from inside its own task stops all later runs, and this run
            // then returns without posting a refresh.
            callActivity.statsTimer.cancel();
            return;
        }
        // Covers the sixteen views from audioLatencyText through videoExtraText; a single null
        // among them ends the cycle in the same way as a missing call.
        if (audioLatencyText == null
                || audioJitterText == null
                || audioPacketLossText == null
                || audioCodecText == null
                || audioSendBitrateText == null
                || audioReceiveBitrateText == null
                || audioStatsContainer == null
                || videoCodecText == null
                || videoJitterText == null
                || videoLatencyText == null
                || videoPacketLossText == null
                || videoSendBitrateText == null
                || videoReceiveBitrateText == null
                || videoResolutionText == null
                || videoFpsText == null
                || videoExtraText == null) {
            callActivity.statsTimer.cancel();
            return;
        }
        // A TimerTask runs on the Timer's background thread, so the view updates are posted to
        // statsHandler as a StatsUpdateRunnable sharing this task's references rather than being
        // made here.
        callActivity.statsHandler.post(new StatsUpdateRunnable(this));
    }
}
