package app.adapters;

import android.os.Handler;
import android.os.Looper;

/**
 * The greeting player's progress thread: while the shared player plays, it moves the seek bar
 * and the elapsed time on the main thread, until the adapter cancels it or it is interrupted.
 */
public final class GreetingProgressRunnable implements Runnable {
    public final GreetingAdapter owner;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GreetingProgressRunnable(GreetingAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.cancelThread = false;
        while (!owner.cancelThread && !Thread.currentThread().isInterrupted()) {
            mainHandler.post(this::showProgress);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void showProgress() {
        if (GreetingAdapter.mediaPlayer == null || owner.isPaused || owner.isCompleted) {
            return;
        }
        int position = GreetingAdapter.mediaPlayer.getCurrentPosition();
        GreetingAdapter.seekBar.setProgress(position);
        if (GreetingAdapter.duration != 0) {
            GreetingAdapter.progressPercent = position * 100 / GreetingAdapter.duration;
        }
        GreetingAdapter.elapsedView.setText(GreetingAdapter.formatDuration(position));
    }
}
