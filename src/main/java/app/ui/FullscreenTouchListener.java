/*
 * On each finger-down it removes and then re-posts the activity's postCreateRunnable on the
 * activity's handler, so at most one run is pending and it fires three seconds after the latest
 * touch.
 */
package app.ui;

// Touch listener of the fullscreen screen (kind 2): a touch postpones hiding the controls by three
// seconds.

import android.view.MotionEvent;
import android.view.View;

import com.lanralin.snapmobileandroid.fragments.FullscreenActivity;

public final class FullscreenTouchListener implements View.OnTouchListener {
    private static final long HIDE_DELAY_MS = 3000;

    public final int kind;
    public final FullscreenActivity activity;

    public FullscreenTouchListener(int kind, FullscreenActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activity.handler.removeCallbacks(activity.postCreateRunnable);
            activity.handler.postDelayed(activity.postCreateRunnable, HIDE_DELAY_MS);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it as
        // usual.
        return false;
    }
}
