/*
 * Runs once a MediaPlayer has prepared. Mode 0 treats the target as a GreetingAdapter and any
 * other mode as a VoicemailFragment. In both cases it hides the progress bar, stores the player's
 * duration in a static field and as the seek bar maximum, and starts playback if the user already
 * pressed play.
 */
package app.adapters;

import android.media.MediaPlayer;
import android.view.View;

import app.calllog.VoicemailFragment;

/**
 * Listener invoked when a {@link MediaPlayer} has finished preparing audio.
 *
 * <p>Switches the UI of a {@link GreetingAdapter} (mode 0) or a {@link VoicemailFragment}
 * (other modes) from the loading state to the playback-ready state.</p>
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {

    public final int mode;
    public final Object targetObject;

    public PreparedListener(int mode, Object obj) {
        this.mode = mode;
        this.targetObject = obj;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        int mode = this.mode;
        Object obj = this.targetObject;
        switch (mode) {
            case 0:
                GreetingAdapter owner = (GreetingAdapter) obj;

                owner.progressBar.setVisibility(View.GONE);
                owner.controlsLayout.setVisibility(View.VISIBLE);

                GreetingAdapter.duration = GreetingAdapter.mediaPlayer.getDuration();

                GreetingAdapter.seekBar.setMax(GreetingAdapter.duration);
                owner.isPrepared = true;

                // hasStarted was set by a play click made before preparation finished, so playback
                // begins now.
                if (owner.hasStarted) {
                    owner.playButton.setImageResource(2131231409);
                    GreetingAdapter.mediaPlayer.start();
                }
                return;
            default:
                VoicemailFragment fragment = (VoicemailFragment) obj;

                // 8 is View.GONE; the voicemail path also resets progress to 0 and the text to
                // 0:00, and marks itself paused.
                fragment.progressBar.setVisibility(8);
                fragment.playerLayout.setVisibility(View.VISIBLE);
                fragment.controlsLayout.setVisibility(8);
                int duration = VoicemailFragment.duration = fragment.mediaPlayer.getDuration();
                fragment.seekBar.setMax(duration);
                fragment.seekBar.setProgress(0);
                fragment.durationText.setText("0:00");
                fragment.isPaused = true;

                // isPlaying set earlier means playback is requested now, through the fragment's
                // audio-focus helper.
                if (fragment.isPlaying) {
                    VoicemailFragment.requestAudioFocusAndPlay(fragment);
                }
        }
    }
}
