/*
 * Connects a SeekBar to audio playback: mode 0 drives GreetingAdapter's static greeting player,
 * and any other mode drives the VoicemailFragment held in logTag. Touch start pauses a running
 * player, user drags seek and update a percent field, and touch end resumes playback, posts the
 * position or resets the bar. In both modes, a drag on a player that has not started first starts
 * and immediately pauses it, marks it started and swaps the play image.
 */
package app.adapters;

import android.os.Message;
import android.widget.SeekBar;

import app.calllog.VoicemailFragment;

/**
 * SeekBar listener that seeks audio playback: mode 0 drives the greeting player of a
 * {@link GreetingAdapter}, any other mode the player of a {@link VoicemailFragment}.
 */
public final class SeekBarHandler implements SeekBar.OnSeekBarChangeListener {

    public final int mode;
    public final Object logTag;

    public SeekBarHandler(int mode, Object logTag) {
        this.mode = mode;
        this.logTag = logTag;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

        int i2 = this.mode;
        Object tag = this.logTag;
        switch (i2) {
            case 0:
                // Progress changes made by code, such as on completion, have fromUser false and
                // never seek.
                if (fromUser) {
                    GreetingAdapter owner = (GreetingAdapter) tag;

                    // Before preparation a drag moves only the bar.
                    if (owner.isPrepared) {
                        if (!owner.hasStarted) {
                            GreetingAdapter.mediaPlayer.start();
                            GreetingAdapter.mediaPlayer.pause();
                            owner.hasStarted = true;
                            owner.playButton.setImageResource(2131231409);
                        }

                        GreetingAdapter.mediaPlayer.seekTo(seekBar.getProgress());

                        int duration = GreetingAdapter.duration;
                        if (duration != 0) {
                            // Whole-number percent; for example, 4500 of 9000 ms gives 50. A zero
                            // duration skips the update to avoid dividing by zero.
                            GreetingAdapter.progressPercent = i * 100 / duration;
                        }
                    }
                }
                return;
            default:
                if (fromUser) {
                    VoicemailFragment owner2 = (VoicemailFragment) tag;

                    // The voicemail player is sought only while isPaused is set; exceptions from
                    // player calls are printed and the drag goes on.
                    if (owner2.isPaused) {
                        if (!owner2.isPlaying) {
                            try {
                                ((VoicemailFragment) tag).mediaPlayer.start();
                                ((VoicemailFragment) tag).mediaPlayer.pause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            owner2.isPlaying = true;
                            owner2.playImage.setImageResource(2131231409);
                        }

                        try {
                            ((VoicemailFragment) tag).mediaPlayer.seekTo(seekBar.getProgress());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        int duration = VoicemailFragment.duration;
                        if (duration != 0) {
                            VoicemailFragment.playbackState = i * 100 / duration;
                        }
                    }
                }
                return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        int i = this.mode;
        Object owner = this.logTag;

        // The greeting pause leaves isPaused unchanged, so onStopTrackingTouch knows to resume.
        if (i == 0) {
            if (((GreetingAdapter) owner).hasStarted) {
                GreetingAdapter.mediaPlayer.pause();
            }
        } else if (((VoicemailFragment) owner).isPlaying) {
            try {
                ((VoicemailFragment) owner).mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        int i = this.mode;
        Object tag = this.logTag;
        if (i == 0) {
            GreetingAdapter owner = (GreetingAdapter) tag;
            // Resumes only if the greeting was playing before the drag. The else-if holds unless
            // the player is started, prepared and paused, so a paused greeting keeps its new
            // position, while an unstarted or unprepared one snaps back to 0.
            if (owner.hasStarted && owner.isPrepared && !owner.isPaused) {
                GreetingAdapter.mediaPlayer.start();
            } else if (!owner.hasStarted || !owner.isPrepared || !owner.isPaused) {
                seekBar.setProgress(0);
            }
        } else {
            VoicemailFragment owner2 = (VoicemailFragment) tag;
            owner2.isStopped = false;

            // On the first release after dragging playing audio, this sets userPaused and clicks
            // the play image, so that button's own handler does the resuming.
            if (owner2.isPlaying && owner2.isPaused && !owner2.userPaused) {
                owner2.hostActivity.getWindow().addFlags(128);
                owner2.userPaused = true;
                owner2.playImage.performClick();
            } else if (owner2.isPaused) {
                // Otherwise, once a duration is known, the current position is posted to the
                // fragment's handler as the message's what value.
                try {
                    float currentPosition = ((VoicemailFragment) tag).mediaPlayer.getCurrentPosition();

                    if (VoicemailFragment.duration != 0) {
                        Message message = Message.obtain();
                        message.what = (int) currentPosition;
                        ((VoicemailFragment) tag).handler.sendMessage(message);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                seekBar.setProgress(0);
            }
        }
    }
}
