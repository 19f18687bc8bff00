/*
 * Handles taps in VoicemailFragment, picking the action by index. Index 0 expands the title and
 * hides the list container. Index 1 cycles the audio route and updates the tapped icon. Any other
 * index toggles between pause and resume, based on the fragment's userPaused, isPlaying, isPaused
 * and isStopped flags.
 */
package app.calllog;

import android.view.View;
import android.widget.ImageView;

import com.lanralin.snapmobileandroid.R;

import org.linphone.receivers.BluetoothManager;

public final class VoicemailClickListener implements View.OnClickListener {
    public final int index;
    public final VoicemailFragment fragment;

    public VoicemailClickListener(VoicemailFragment voicemailFragment, int i) {
        this.index = i;
        this.fragment = voicemailFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        int i2 = 0;
        VoicemailFragment voicemailFragment = this.fragment;
        switch (i) {
            case 0:
                voicemailFragment.titleText.setMaxLines(Integer.MAX_VALUE);
                voicemailFragment.listContainer.setVisibility(View.GONE);
                return;
            case 1:
                // Route 1 changes to 0 when a Bluetooth headset is connected and to 2 otherwise.
                // Any other route returns to 1.
                if (voicemailFragment.audioRoute == 1) {
                    voicemailFragment.audioRoute = !BluetoothManager.getInstance().isBluetoothConnected() ? 2 : i2;
                } else {
                    voicemailFragment.audioRoute = 1;
                }
                // The tapped view is cast to ImageView, so index 1 must be attached to an
                // ImageView.
                VoicemailFragment.toggleAudioRoute(voicemailFragment, (ImageView) view);
                return;
            default:
                // The pause branch below runs only when userPaused is false, isPlaying and
                // isPaused are true, and isStopped is false; every other state resumes here.
                if (voicemailFragment.userPaused || !voicemailFragment.isPlaying || !voicemailFragment.isPaused || voicemailFragment.isStopped) {
                    // Inside this branch the first alternative can hold only when isStopped is
                    // also true, so the rewind happens exactly when playback had stopped. It also
                    // resets playbackState and the time label.
                    if ((voicemailFragment.isPlaying && voicemailFragment.isPaused && !voicemailFragment.userPaused) || voicemailFragment.isStopped) {
                        try {
                            voicemailFragment.mediaPlayer.seekTo(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        voicemailFragment.seekBar.setProgress(0);
                        VoicemailFragment.playbackState = 0;
                        voicemailFragment.durationText.setText("0:00");
                    }
                    // Audio routing and focus are requested only when isPaused is set; the flags
                    // below are updated either way.
                    if (voicemailFragment.isPaused) {
                        VoicemailFragment.toggleAudioRoute(voicemailFragment, null);
                        VoicemailFragment.requestAudioFocusAndPlay(voicemailFragment);
                    }
                    voicemailFragment.userPaused = false;
                    voicemailFragment.isStopped = false;
                    voicemailFragment.isPlaying = true;
                    return;
                }
                voicemailFragment.playImage.setImageResource(R.drawable.play_vm);
                voicemailFragment.userPaused = true;
                voicemailFragment.hostActivity.getWindow().clearFlags(128);
                // Pausing a null or released player throws; the error is printed and the flags
                // above stay set.
                try {
                    voicemailFragment.mediaPlayer.pause();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return;
        }
    }
}
