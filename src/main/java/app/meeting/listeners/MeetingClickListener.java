/*
 * Handles two clicks on the meeting screen, chosen by mode. Mode 0 behaves like the back key by
 * calling onBackPressed. Any other mode opens a MeetingInviteDialog built from the activity's
 * current meeting.
 */
package app.meeting.listeners;

import android.view.View;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

import app.meeting.setup.MeetingInviteDialog;

public final class MeetingClickListener implements View.OnClickListener {
    public final int mode;
    public final MeetingActivity activity;

    public MeetingClickListener(MeetingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;

    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                String TAG = MeetingActivity.TAG;
                this.activity.onBackPressed();
                return;
            default:
                String TAG1 = MeetingActivity.TAG;
                this.activity.getClass();
                // Every click creates a new dialog from the meeting held at that moment and stores
                // it in meetingInfoDialog, replacing any earlier reference.
                this.activity.meetingInfoDialog = new MeetingInviteDialog(this.activity.meeting);
                // The tag identifies this dialog in the activity's fragment manager.
                this.activity.meetingInfoDialog.show(this.activity.getSupportFragmentManager(), "MeetingInfoDialogFragment");
                return;
        }
    }
}
