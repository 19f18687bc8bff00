/*
 * Handles clicks in MeetingInviteDialog by action code. Action 0, the floating button, shares the
 * meeting text through a system chooser, but only while the details tab is selected. Any other
 * code, such as 1 for the toolbar close icon, dismisses the dialog.
 */
package app.meeting.setup;

import android.content.Intent;
import android.view.View;

import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

public final class ShareClickListener implements View.OnClickListener {
    public final int action;
    public final MeetingInviteDialog fragment;

    public ShareClickListener(MeetingInviteDialog fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int id = action;
        MeetingInviteDialog fragment = this.fragment;
        switch (id) {
            case 0:
                // On any tab other than 0, a click on the floating button is ignored.
                if (fragment.selectedTab == 0) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The text is the meeting name followed by three labeled blocks separated by
                    // blank lines: the id grouped by formatPhoneNumber, the link from
                    // buildMeetingUrl, and the formatted dial-in numbers. These are the same
                    // values MeetingInfoFragment shows.
                    String title = fragment.meeting.getName()
                            + "\n\n"
                            + fragment.getString(2131952304)
                            + "\n"
                            + MeetingInfoFragment.formatPhoneNumber(
                            fragment.meeting.id)
                            + "\n\n"
                            + fragment.getString(2131952309)
                            + "\n"
                            + MeetingInfoFragment.buildMeetingUrl(fragment.meeting.id)
                            + "\n\n"
                            + fragment.getString(2131951993)
                            + "\n"
                            + PhoneFormatter.format(
                            fragment.meeting.dialInNumbers);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                    // The chooser is started through the static MeetingActivity.instance, which
                    // must be set when the button is clicked.
                    MeetingActivity activity = MeetingActivity.instance;
                    activity.startActivity(
                            Intent.createChooser(
                                    shareIntent,
                                    fragment.getString(2131952754)
                            )
                    );
                }
                return;
            default:
                fragment.dismiss();
                return;
        }
    }
}
