/*
 * Handles a button of the meeting-delete confirmation dialog. Mode 0 only closes the dialog. Any
 * other mode closes it, marks the details fragment as loaded and sends a JSON meeting-delete
 * request for the fragment's meeting through the helper behind its view model. It then navigates
 * up at once, without waiting for the reply.
 */
package app.meeting.setup;

import android.content.DialogInterface;

import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;

import java.util.HashMap;

import app.callhistory.UserSession;
import meeting.VideoMeeting;
import org.linphone.LinphoneActivity;
import video.meetings.VideoMeetingsHelper;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

public final class DeleteMeetingDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final VideoMeetingDetailsFragment fragment;

    public DeleteMeetingDialogListener(VideoMeetingDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        switch (this.mode)
        {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                VideoMeetingDetailsFragment fragment = this.fragment;
                // Setting loaded to true is what lets MeetingDetailsObserver mode 0 act on the
                // later "true" delete result and remove the meeting locally.
                fragment.loaded = true;
                VideoMeeting meeting = fragment.meeting;

                VideoMeetingsHelper helper = (VideoMeetingsHelper) fragment.viewModel.repository.source;

                HashMap params = new HashMap<>();
                params.put("object", "meeting");
                params.put("action", "delete");
                params.put("user", UserSession.getSubscriberUser());
                params.put("domain", UserSession.getDomain());
                // meeting is read from the fragment without a check, so it must be set before the
                // dialog is shown.
                params.put("id", meeting.id);
                params.put("type", "meeting");
                params.put("format", "json");

                // The request goes out before navigating up, so it is sent even though the details
                // screen is being left.
                VolleyUtility.sendRequestWithRetry(helper.context, UserSession.instance.apiBaseUrl, params, helper, helper, helper, 3, null);

                ((LinphoneActivity) fragment.requireActivity()).getNavController().navigateUp();
        }
    }
}
