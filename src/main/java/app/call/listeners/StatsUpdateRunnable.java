/*
 * Performs one refresh of the in-call statistics, posted by CallStatsTimerTask on each timer tick.
 * It holds the core's monitor, and runs only when LinphoneActivity exists and the call is not
 * Released. It reads the current params, the audio and video stats and the payload types. It then
 * calls CallActivity.displayMediaStats twice, once for audio and once for video, to fill the
 * task's views.
 */
package app.call.listeners;

import android.content.Context;

import app.activity.listeners.CallManager;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.CallStats;
import org.linphone.core.PayloadType;
import org.linphone.core.StreamType;

public final class StatsUpdateRunnable implements Runnable {
    public final CallStatsTimerTask task;

    public StatsUpdateRunnable(CallStatsTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Without a core there is nothing to lock or read, so the refresh is skipped.
        if (CallManager.getCore() == null) {
            return;
        }
        // Locks the core object so these reads don't interleave with other code synchronized on
        // the same core.
        synchronized (CallManager.getInstance().core) {
            if (LinphoneActivity.isInstantiated() && this.task.call.getState() != Call.State.Released) {
                CallParams currentParams = this.task.call.getCurrentParams();
                if (currentParams != null) {
                    CallStats stats = this.task.call.getStats(StreamType.Audio);
                    // Video stats are read only when the current params have video enabled;
                    // otherwise null is passed on to the video display call.
                    CallStats stats2 = currentParams.isVideoEnabled() ? this.task.call.getStats(StreamType.Video) : null;
                    PayloadType usedAudioPayloadType = currentParams.getUsedAudioPayloadType();
                    PayloadType usedVideoPayloadType = currentParams.getUsedVideoPayloadType();

                    Context context = this.task.activity;
                    CallActivity.setStatText(this.task.videoDisplayFilterText, context.getString(2131951784), this.task.call.getCore().getVideoDisplayFilter());

                    CallStatsTimerTask timerTask = this.task;
                    // The audio pass passes audio stats and payload, false in the flag slot and
                    // null in five view slots.
                    CallActivity.displayMediaStats(timerTask.activity, currentParams, stats, usedAudioPayloadType, timerTask.videoStatsContainer, timerTask.audioLatencyText, timerTask.audioJitterText, timerTask.videoSendBitrateText, timerTask.videoReceiveBitrateText, null, timerTask.audioSendBitrateText, timerTask.videoLatencyText, timerTask.codecNameText, timerTask.sampleRateText, timerTask.packetsSentText, timerTask.packetsReceivedText, null, null, null, null, false, timerTask.bytesSentText);

                    CallStatsTimerTask timerTask2 = this.task;
                    // The video pass uses stats2, the video payload and true as the flag, with
                    // null in the last view slot.
                    CallActivity.displayMediaStats(timerTask2.activity, currentParams, stats2, usedVideoPayloadType, timerTask2.audioStatsContainer, timerTask2.videoCodecText, timerTask2.videoPacketLossText, timerTask2.audioPacketLossText, timerTask2.videoResolutionText, timerTask2.audioCodecText, timerTask2.videoFpsText, timerTask2.videoJitterText, timerTask2.bytesReceivedText, timerTask2.rttText, timerTask2.encryptionText, timerTask2.sessionText, timerTask2.audioReceiveBitrateText, timerTask2.videoExtraText, timerTask2.durationText, timerTask2.qualityText, true, null);
                }
            }
        }
    }
}
