/*
 * Sends a meeting control click to the activity according to mode. Modes 0 and 1 both call
 * handleControlToggle, 2 calls the primary action, 3 the secondary action, and any other value
 * calls onMoreClick.
 */
package app.meeting.listeners;

import android.view.View;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

public final class MeetingControlClickListener implements View.OnClickListener {
    public final int mode;
    public final MeetingActivity activity;

    public MeetingControlClickListener(MeetingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Modes 0 and 1 run the same static toggle, so the two controls they are attached
                // to behave the same.
                MeetingActivity.handleControlToggle(activity);
                break;
            case 1:
                MeetingActivity.handleControlToggle(activity);
                break;
            case 2:
                activity.onPrimaryActionClick();
                break;
            case 3:
                activity.onSecondaryActionClick();
                break;
            default:
                activity.onMoreClick();
        }
    }
}
