/*
 * Runs one of three UI steps on the meeting activity, chosen by mode. Mode 0 applies a fixed set
 * of system UI visibility flags to the fullscreen view. Mode 1 shows the action bar, if there is
 * one, and makes the controls visible. Any other mode calls runDelayedAction.
 */
package app.meeting.listeners;

import android.view.View;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

import androidx.appcompat.app.ActionBar;

public final class MeetingUiRunnable implements Runnable {
    public final int mode;
    public final MeetingActivity activity;

    public MeetingUiRunnable(MeetingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.activity.fullscreenView.setSystemUiVisibility(4871);
                break;
            case 1:
                ActionBar actionBar = this.activity.getSupportActionBar();
                // getSupportActionBar returns null when the activity has no action bar, so it is
                // checked before show.
                if (actionBar != null) {
                    actionBar.show();
                }
                // The controls become visible even when there is no action bar.
                this.activity.controlsView.setVisibility(View.VISIBLE);
                break;
            default:
                String TAG = MeetingActivity.TAG;
                this.activity.runDelayedAction();
        }
    }
}
