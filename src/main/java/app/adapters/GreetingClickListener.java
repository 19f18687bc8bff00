/*
 * Handles a click on a greeting row according to mode. In modes 0 and 1, the position is read from
 * the clicked view's tag and a confirmation dialog is opened; its confirm button passes that
 * position to GreetingDialogListener with the same mode. Any other mode toggles playback of
 * GreetingAdapter's static MediaPlayer, using the owner's isPaused, hasStarted, isPrepared and
 * isCompleted flags.
 */
package app.adapters;

import android.app.AlertDialog;
import android.view.View;


/**
 * Click listener for greeting-related actions in {@link GreetingAdapter}.
 *
 * <p>Behavior depends on {@code mode}:
 * <ul>
 *   <li>{@code 1} — Shows confirmation for deleting a greeting</li>
 *   <li>{@code 0} — Shows confirmation for setting a greeting as default</li>
 *   <li>Other (playback) — Handles play/pause/seek logic for the current greeting</li>
 * </ul></p>
 */
public final class GreetingClickListener implements View.OnClickListener {

    public final GreetingAdapter owner;

    public final int mode;

    public GreetingClickListener(GreetingAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        int mode = this.mode;
        GreetingAdapter owner = this.owner;
        switch (mode) {
            case 0:
                // The view's tag must hold an Integer position, or the cast throws.
                int position = ((Integer) view.getTag()).intValue();

                AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
                builder.setTitle(2131952743);
                builder.setMessage(2131952744);
                builder.setPositiveButton(2131952948, new GreetingDialogListener(
                        owner, position, 0));
                builder.setNegativeButton(2131952437, new NoOpClickListener());
                builder.create().show();
                return;
            case 1:
                int position2 = ((Integer) view.getTag()).intValue();

                AlertDialog.Builder builder2 = new AlertDialog.Builder(owner.context);
                builder2.setTitle(2131951974);
                builder2.setMessage(2131951975);
                builder2.setPositiveButton(2131952948, new GreetingDialogListener(
                        owner, position2, 1));
                builder2.setNegativeButton(2131952437, new NoOpClickListener());
                builder2.create().show();
                return;
            default:
                // Pauses only running playback, which means started, prepared, not paused and not
                // finished.
                if (!owner.isPaused && owner.hasStarted && owner.isPrepared
                        && !owner.isCompleted) {
                    owner.playButton.setImageResource(2131231410);
                    owner.isPaused = true;
                    GreetingAdapter.mediaPlayer.pause();
                } else {
                    // Because the pause branch was not taken, this rewinds only when isCompleted
                    // is set. A finished greeting therefore restarts at 0, while a paused one
                    // resumes where it stopped.
                    if ((owner.hasStarted && owner.isPrepared && !owner.isPaused)
                            || owner.isCompleted) {
                        GreetingAdapter.mediaPlayer.seekTo(0);
                        GreetingAdapter.seekBar.setProgress(0);
                        GreetingAdapter.progressPercent = 0;
                    }
                    // Before preparation only the flags change; PreparedListener starts the player
                    // later because hasStarted is then true.
                    if (owner.isPrepared) {
                        owner.playButton.setImageResource(2131231409);
                        GreetingAdapter.mediaPlayer.start();

                        // There is one progress thread per owner; CompletionListener interrupts
                        // and clears it, so the next start creates a new one.
                        if (owner.playbackThread == null) {
                            Thread thread = new Thread(new GreetingProgressRunnable(owner));

                            owner.playbackThread = thread;
                            thread.start();
                        }
                    }
                    owner.isPaused = false;
                    owner.isCompleted = false;
                    owner.hasStarted = true;
                }
        }
    }
}
