/*
 * Runs when the voicemail MediaPlayer finishes: it marks playback stopped, stops the progress
 * thread, and resets the play icon and time label. When no call is active, it also releases the
 * player and gives up audio focus. In every case it ends by calling playVoicemail with the same
 * Voicemail.
 */
package app.calllog;

import android.media.MediaPlayer;
import android.view.View;

import app.activity.listeners.CallManager;
import app.callhistory.Voicemail;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.R;

public final class VoicemailCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VoicemailFragment fragment;
    public final Voicemail callback;

    public VoicemailCompletionListener(VoicemailFragment voicemailFragment, Voicemail voicemail) {
        this.fragment = voicemailFragment;
        this.callback = voicemail;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        VoicemailFragment voicemailFragment = this.fragment;
        // A completion while isPaused is false is treated as a failed load, and the progress bar
        // replaces the player layout.
        if (!voicemailFragment.isPaused) {
            AppUtils.logErrorDetail("VoicemailFragment", "MP Failed to load from URL! Displaying error message.");
            voicemailFragment.progressBar.setVisibility(View.VISIBLE);
            voicemailFragment.playerLayout.setVisibility(View.GONE);
        }
        voicemailFragment.playImage.setImageResource(R.drawable.play_vm);
        voicemailFragment.isStopped = true;

        Thread playbackThread = voicemailFragment.playbackThread;
        // If this thread runs the VoicemailProgressTask polling loop, the interrupt makes its
        // sleep throw, and that catch clears isPrepared.
        if (playbackThread != null) {
            playbackThread.interrupt();
            voicemailFragment.playbackThread = null;
        }

        voicemailFragment.hostActivity.getWindow().clearFlags(128);
        try {
            voicemailFragment.durationText.setText(voicemailFragment.screenName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The player is kept while any call is active. These release steps share one try, so if
        // pause throws, the rest are skipped and mediaPlayer stays set.
        if (CallManager.getInstance().core.getCallsNb() == 0) {

            try {
                voicemailFragment.mediaPlayer.pause();
                voicemailFragment.mediaPlayer.stop();
                voicemailFragment.mediaPlayer.reset();
                voicemailFragment.mediaPlayer.release();
                voicemailFragment.mediaPlayer = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }


            //we need to abandon here
            if (voicemailFragment.audioFocusRequest != null) {
                voicemailFragment.routeAudioToSpeaker(null);

                // A return value of 1 is logged as granted.
                boolean granted = voicemailFragment.audioManager.abandonAudioFocusRequest(voicemailFragment.audioFocusRequest) == 1;
                AppUtils.logDebugDetail("VoicemailFragment", "Abandoning audio focus for voicemail, granted: " + (granted ? "true" : "false"));

                playbackThread = voicemailFragment.playbackThread;
                if (playbackThread != null) {
                    playbackThread.interrupt();
                    voicemailFragment.playbackThread = null;
                }
            }
        }
        voicemailFragment.playVoicemail(this.callback);
    }
}
