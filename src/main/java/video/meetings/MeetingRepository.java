package video.meetings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.Calendar;
import java.util.HashMap;

import app.callhistory.UserSession;
import meeting.ContactRecord;
import meeting.RecurrenceRule;
import meeting.VideoMeeting;

/**
 * View model shared by the meeting setup screens: the meeting being drafted, its start and
 * recurrence, and the requests that create or update it.
 */
public final class MeetingRepository extends AndroidViewModel {
    public final MeetingSource repository;
    public VideoMeeting meeting = new VideoMeeting();
    public Calendar calendar = Calendar.getInstance();
    public RecurrenceRule recurrence = new RecurrenceRule();

    /** The meetings helper that answers the requests, and its attendee list. */
    public static final class MeetingSource {
        public final Object source;

        public MeetingSource(VideoMeetingsHelper source) {
            this.source = source;
        }

        public final LiveData getLiveData() {
            return ((VideoMeetingsHelper) source).attendees;
        }

        public final void getAttendees(VideoMeeting meeting) {
            VideoMeetingsHelper helper = (VideoMeetingsHelper) source;
            HashMap params = baseParams("read");
            params.put("meeting_id", meeting.id);
            // Code 4 publishes the attendees of the answer.
            VolleyUtility.sendRequestWithRetry(helper.context, UserSession.instance.apiBaseUrl, params, helper, helper, helper, 4, null);
        }
    }

    public MeetingRepository(Application application) {
        super(application);
        if (VideoMeetingsHelper.instance == null) {
            VideoMeetingsHelper.instance = new VideoMeetingsHelper(application);
        }
        this.repository = new MeetingSource(VideoMeetingsHelper.instance);
    }

    public static HashMap baseParams(String action) {
        HashMap params = new HashMap<>();
        params.put("object", "meeting");
        params.put("action", action);
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getSubscriberUser());
        params.put("format", "json");
        return params;
    }

    /** The draft as request fields, named as the meeting read answer names them. */
    public final HashMap meetingParams(String action) {
        VideoMeeting meeting = this.meeting;
        HashMap params = baseParams(action);
        params.put("name", meeting.name);
        params.put("description", meeting.description != null ? meeting.description : "");
        params.put("start", Long.toString(calendar.getTimeInMillis() / 1000));
        params.put("duration", Integer.toString(durationFromIndex(meeting.durationMinutes)));
        params.put("timezone", meeting.timeZone != null ? meeting.timeZone : calendar.getTimeZone().getID());
        params.put("type", meeting.getType());
        params.put("password", meeting.password != null ? meeting.password : "");
        params.put("password_required", meeting.passwordRequired ? "1" : "0");
        params.put("wait_for_host", meeting.waitForHost ? "1" : "0");
        params.put("enable_chat", meeting.enableChat ? "1" : "0");
        params.put("enable_chat_history", meeting.enableChatHistory ? "1" : "0");
        params.put("enable_qa", meeting.enableQa ? "1" : "0");
        params.put("hide_viewers_list", meeting.hideViewersList ? "1" : "0");
        params.put("allow_public_with_id", meeting.allowPublicWithId ? "1" : "0");
        params.put("hosts_can_edit", meeting.hostsCanEdit ? "1" : "0");
        params.put("record_enabled", meeting.recordEnabled ? "1" : "0");
        if (meeting.audioShare != null) {
            params.put("audio_share", meeting.audioShare);
        }
        if (meeting.videoShare != null) {
            params.put("video_share", meeting.videoShare);
        }
        params.put("rrule", recurrence != null && recurrence.frequency != 0 ? recurrence.buildRule((String) params.get("timezone")) : "");
        params.put("attendees", VideoMeetingsHelper.toJsonString(meeting.attendees));
        return params;
    }

    /**
     * The setup form keeps the duration as its durations_array position: 15-minute steps up to an
     * hour (0 is 15 minutes, 3 is 60), then 30-minute steps (4 is 90 minutes, 5 is 120).
     */
    public static int durationFromIndex(int index) {
        return index < 4 ? (index + 1) * 15 : (index - 1) * 30;
    }

    /** Creates an empty meeting on the server; the answer (code 0) is the id the draft is saved under. */
    public final void reserveMeeting() {
        VideoMeetingsHelper helper = (VideoMeetingsHelper) repository.source;
        VolleyUtility.sendRequestWithRetry(helper.context, UserSession.instance.apiBaseUrl, baseParams("create"), helper, helper, helper, 0, null);
    }

    /** Saves the draft into the meeting reserved for it; the answer sets scheduleUpdateResult. */
    public final void createMeeting(ContactRecord contact) {
        VideoMeetingsHelper helper = (VideoMeetingsHelper) repository.source;
        HashMap params = meetingParams("update");
        params.put("id", contact.id);
        params.put("registration_id", contact.registrationId);
        VolleyUtility.sendRequestWithRetry(helper.context, UserSession.instance.apiBaseUrl, params, helper, helper, helper, 2, null);
    }

    /** Saves the edited meeting; the answer sets updateResult. */
    public final void updateMeeting() {
        VideoMeetingsHelper helper = (VideoMeetingsHelper) repository.source;
        HashMap params = meetingParams("update");
        params.put("id", meeting.id);
        VolleyUtility.sendRequestWithRetry(helper.context, UserSession.instance.apiBaseUrl, params, helper, helper, helper, 10, null);
    }
}
