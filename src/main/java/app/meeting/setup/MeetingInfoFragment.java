/*
 * Shows a meeting's details inside the invite dialog: its name, its id split into three blocks, a
 * link derived from the session's API base URL, its formatted dial-in numbers, and the local
 * attendee's audio id as the passcode. ShareClickListener also uses the two static formatters, so
 * the shared text and this view present the same values.
 */
package app.meeting.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callhistory.UserSession;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import meeting.Attendee;
import meeting.VideoMeeting;

public final class MeetingInfoFragment extends Fragment {
    public final VideoMeeting meeting;

    public MeetingInfoFragment(VideoMeeting meeting) {
        this.meeting = meeting;
    }

    /**
     * Splits the id after the third and sixth characters with single spaces, e.g. "123456789"
     * becomes "123 456 789". Input shorter than six characters throws
     * StringIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        String substring_0 = phoneNumber.substring(0, 3);
        String substring_1 = phoneNumber.substring(3, 6);
        String substring_2 = phoneNumber.substring(6);
        return substring_0 + " " + substring_1 + " " + substring_2;
    }

    public static String buildMeetingUrl(String id) {
        String apiBaseUrl = UserSession.instance.apiBaseUrl;
        String url = apiBaseUrl.replace(
                "/ns-api/",
                "/video?id="
        ).replaceAll("https://", "") + id;
        return url;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.join_meeting_info_fragment, viewGroup, false);
        Attendee self = MeetingActivity.localAttendee;

        TextView meetingName = view.findViewById(R.id.meetingNameTextView);
        VideoMeeting meeting = this.meeting;
        meetingName.setText(meeting.getName());

        TextView meetingId = view.findViewById(R.id.idTextView);
        meetingId.setText(formatPhoneNumber(meeting.id));

        TextView meetingLink = view.findViewById(R.id.urlTextView);
        meetingLink.setText(buildMeetingUrl(meeting.id));

        TextView meetingPhone = view.findViewById(R.id.phoneTextView);
        meetingPhone.setText(PhoneFormatter.format(meeting.dialInNumbers));

        TextView passcode = view.findViewById(R.id.passcodeTextView);
        // Depends on MeetingActivity.localAttendee being set before this view is created.
        passcode.setText(self.audioId);

        return view;
    }
}
