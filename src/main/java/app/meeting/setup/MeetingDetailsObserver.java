/*
 * Observes two LiveData values for the meeting details screen. Mode 0 watches the delete result:
 * on "true" while the fragment's loaded flag is set, it deletes the meeting from the local
 * database on VideoDatabase.executor, clears the flag and shows a toast. Any other mode takes the
 * attendee list and rebuilds the attendee views from it. DeleteMeetingDialogListener sets loaded
 * before sending the delete, and clearing it here keeps a repeated "true" from acting twice.
 */
package app.meeting.setup;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;
import com.lanralin.snapmobileandroid.video.persistence.VideoDatabase;

import java.util.List;

import meeting.Attendee;
import meeting.VideoMeeting;
import video.meetings.DatabaseTask;
import video.meetings.VideoMeetingsHelper;

public final class MeetingDetailsObserver implements Observer {
    public final int mode;
    public final VideoMeetingDetailsFragment fragment;

    public MeetingDetailsObserver(VideoMeetingDetailsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        int mode = this.mode;
        VideoMeetingDetailsFragment fragment = this.fragment;
        switch (mode)
        {
            case 0:
                // A "true" that arrives without a pending delete (loaded false) is ignored, and so
                // is every other value.
                if (((String) value).equals("true") && fragment.loaded) {
                    VideoMeeting meeting = fragment.meeting;
                    VideoMeetingsHelper helper = (VideoMeetingsHelper) fragment.viewModel.repository.source;
                    // The local delete runs on the database executor, not on the observer's
                    // thread.
                    VideoDatabase.executor.execute(new DatabaseTask(helper, meeting, 1));
                    fragment.loaded = false;
                    Toast.makeText(fragment.requireContext(), "Video meeting deleted successfully", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                List list = (List) value;
                if (list != null) {
                    VideoMeetingDetailsFragment current = VideoMeetingDetailsFragment.current;
                    // A null or empty list leaves the current attendee views in place; only a
                    // non-empty list clears and redraws them.
                    if (list.size() > 0) {
                        fragment.attendeeContainer.removeAllViews();
                        // An exception stops the loop, leaving the attendees added so far on
                        // screen.
                        try {
                            for (int i = 0; i < list.size(); i++) {
                                Attendee attendee = (Attendee) list.get(i);
                                fragment.addAttendee(attendee);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }
}
