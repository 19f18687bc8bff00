/*
 * Observes LiveData for the meeting edit screen, and the mode picks its role. Mode 0 stores the
 * selected contact record on the fragment. Mode 1 takes a loaded meeting and either launches
 * MeetingActivity, when the meeting starts now, or reloads the meeting list. Mode 2 handles create
 * results and higher modes handle update results, both as "true" or "false" strings. When
 * startsNow is set, mode 1 and the create path read the contact id from detailsHolder, so mode 0
 * must have delivered a contact first.
 */
package app.meeting.setup;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.navigation.fragment.NavHostFragment;

import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.fragments.EditVideoMeetingFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

import app.callhistory.UserSession;
import meeting.ContactRecord;
import meeting.VideoMeeting;
import video.meetings.MeetingRepository;
import video.meetings.VideoMeetingsHelper;

public final class EditMeetingObserver implements Observer {
    public final int mode;
    public final EditVideoMeetingFragment fragment;

    public EditMeetingObserver(EditVideoMeetingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        int mode = this.mode;
        EditVideoMeetingFragment fragment = this.fragment;
        switch (mode)
        {
            case 0:
                // Kept for mode 1 and for the read request in handleResponse; a null value is
                // stored as is.
                fragment.detailsHolder = (ContactRecord) value;
                return;
            case 1:
                VideoMeeting meeting = (VideoMeeting) value;
                // A null meeting is ignored entirely, and the progress dialog stays open.
                if (meeting != null)
                {
                    fragment.meeting = meeting;
                    if (fragment.startsNow)
                    {
                        ContactRecord contact = fragment.detailsHolder;
                        Intent intent = new Intent(fragment.requireActivity(), MeetingActivity.class);
                        intent.putExtra("id", contact.id);
                        intent.putExtra("video_meeting", fragment.meeting);
                        fragment.startActivity(intent);
                        // Pops the back stack down to that destination, keeping it (inclusive is
                        // false), so the edit screens close while the meeting screen starts.
                        NavHostFragment.findNavController(fragment).popBackStack(2131363381, false);
                    }
                    else{EditVideoMeetingFragment.reloadMeetings(fragment);}
                    ((VideoMeetingsHelper) fragment.viewModel.repository.source)
                            .scheduleUpdateResult.setValue("");

                    // Mode 1 closes the dialog that the create path in handleResponse left open
                    // for a meeting starting now.
                    Dialog dialog = fragment.progressDialog;
                    if (dialog != null) { dialog.dismiss(); }
                }
                return;
            // Mode 2 and the default both go to handleResponse, which splits them again by mode.
            case 2:
                handleResponse((String) value);
                return;
            default:
                handleResponse((String) value);
                return;
        }
    }

    /**
     * Only "true" and "false" are acted on; any other value, including the "" reset, leaves the
     * dialog open. A result is reset to ""; the reset is not reset again, as that would notify
     * this observer without end.
     */
    public final void handleResponse(String response) {
        int mode = this.mode;
        EditVideoMeetingFragment fragment = this.fragment;
        switch (mode)
        {
            case 2:
                if (response.equals("true")) {
                    // For a meeting starting now, the dialog stays open here and a read request
                    // for the meeting is sent; mode 1 closes the dialog once a meeting value
                    // arrives.
                    if (fragment.startsNow) {
                        MeetingRepository viewModel = fragment.viewModel;
                        ContactRecord contact = fragment.detailsHolder;
                        VideoMeetingsHelper helper = (VideoMeetingsHelper) viewModel.repository.source;

                        HashMap params = new HashMap<>();
                        params.put("object", "meeting");
                        params.put("action", "read");
                        params.put("domain", UserSession.getDomain());
                        params.put("user", UserSession.getSubscriberUser());
                        params.put("format", "json");
                        // The meeting id comes from the stored contact record, so detailsHolder
                        // must already be set by mode 0.
                        params.put("meeting_id", contact.id);

                        VolleyUtility.sendRequestWithRetry(helper.context,
                                UserSession.instance.apiBaseUrl, params, helper, helper, helper, 11, null);
                    } else {
                        EditVideoMeetingFragment.reloadMeetings(fragment);
                        Dialog dialog = fragment.progressDialog;
                        if (dialog != null) { dialog.dismiss(); }
                    }
                } else if (response.equals("false")) {
                    Dialog dialog = fragment.progressDialog;
                    if (dialog != null) { dialog.dismiss(); }
                    Toast.makeText(fragment.requireContext(),
                            "An error occurred while creating the meeting", Toast.LENGTH_SHORT).show();
                }
                // Create results are cleared on scheduleUpdateResult; update results are cleared
                // on updateResult below.
                if (!response.equals("")) ((VideoMeetingsHelper) fragment.viewModel.repository.source).scheduleUpdateResult.setValue("");
                return;
            default:
                // In update mode the dialog is closed for every value, the "" reset included,
                // before the value is checked.
                Dialog dialog = fragment.progressDialog;
                if (dialog != null) { dialog.dismiss(); }
                if (response.equals("true")) {
                    EditVideoMeetingFragment.reloadMeetings(fragment);
                } else if (response.equals("false")) {
                    Toast.makeText(fragment.requireContext(),
                            "An error occurred while updating the meeting", Toast.LENGTH_SHORT).show();
                }
                if (!response.equals("")) ((VideoMeetingsHelper) fragment.viewModel.repository.source).updateResult.setValue("");
                return;
        }
    }
}
