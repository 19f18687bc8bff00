package app.adapters;

import android.graphics.PorterDuff;
import android.media.MediaPlayer;

import app.answering.AddGreetingFragment;
import app.logging.AppUtils;
import androidx.core.content.ContextCompat;

/**
 * Listener invoked when media playback in a {@link MediaPlayer} completes.
 *
 * <p>For a {@link GreetingAdapter} (mode 0):
 * <ul>
 *   <li>Updates play button to "play" icon</li>
 *   <li>Sets completed state</li>
 *   <li>Resets progress bar and timer to full duration</li>
 *   <li>Clears playback thread if running</li>
 * </ul>
 * For an {@link AddGreetingFragment} (other modes) it resets the preview UI.</p>
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    /**
     * 0 for a GreetingAdapter, any other value for an AddGreetingFragment.
     */
    public final int mode;

    public final Object targetObject;

    public CompletionListener(int mode, Object obj) {
        this.mode = mode;
        this.targetObject = obj;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        int m = this.mode;
        Object obj = this.targetObject;
        switch (m) {
            case 0:
                GreetingAdapter owner = (GreetingAdapter) obj;
                owner.playButton.setImageResource(2131231410);
                // Marks the greeting as finished so the next play tap restarts from 0 rather than
                // resuming.
                owner.isCompleted = true;
                // The progress thread stops here so it no longer updates the bar after playback
                // ends.
                if (owner.playbackThread != null) {
                    owner.playbackThread.interrupt();
                    owner.playbackThread = null;
                }
                AppUtils.logDebugDetail("GreetingAdapter", "Setting info for duration " + GreetingAdapter.duration);
                GreetingAdapter.seekBar.setProgress(GreetingAdapter.duration);
                int duration = GreetingAdapter.duration;
                // Shows the duration rounded to whole seconds, at least one second; 2400 ms shows
                // as 2000 and 600 ms as 1000.
                GreetingAdapter.elapsedView.setText(GreetingAdapter.formatDuration(duration > 1000 ? (int) (Math.round(duration / 1000.0) * 1000L) : 1000));
                return;
            default:
                AddGreetingFragment owner2 = (AddGreetingFragment) obj;
                owner2.stateIcon.setImageResource(2131231234);

                // The color tint is skipped once the fragment has no context.
                if (owner2.getContext() != null) {
                    owner2.stateIcon.setColorFilter(
                            ContextCompat.getColor(
                                    owner2.getContext(),
                                    2131100553
                            ),
                            PorterDuff.Mode.SRC_ATOP
                    );
                }

                owner2.isPlayingBack = false;
                owner2.statusText.setText(2131952835);
                owner2.timeText.setText(owner2.greetingName);
                owner2.stopRecordingUi();
        }
    }
}
