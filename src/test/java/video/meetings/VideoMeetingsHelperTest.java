/*
 * Calls VideoMeetingsHelper's network callbacks directly with a given body, so no request is made,
 * and reads the results from its attendees and scheduleUpdateResult LiveData.
 */
package video.meetings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import meeting.Attendee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoMeetingsHelperTest {

    @Test
    public void attendeesAreReadFromTheNestedAttendeesString() {
        VideoMeetingsHelper helper = new VideoMeetingsHelper(RuntimeEnvironment.getApplication());
        // The attendees value is itself a JSON string inside the meeting object, escaped twice in
        // Java, so the helper must parse it a second time; the second attendee has no status.
        String body = "[{\"id\":\"42\",\"attendees\":\"[{\\\"uid\\\":\\\"101@example\\\",\\\"phonenumber\\\":\\\"101\\\","
                + "\\\"name\\\":\\\"Ann Lee\\\",\\\"status\\\":\\\"active\\\"},{\\\"uid\\\":\\\"102@example\\\",\\\"phonenumber\\\":\\\"102\\\",\\\"name\\\":\\\"Bob\\\"}]\"}]";
        // The test reads attendees right after this call without running the looper, so it expects
        // the value to be set before onComplete returns.
        helper.onComplete(4, null, body);
        List<Attendee> attendees = (List<Attendee>) helper.attendees.getValue();
        assertEquals(2, attendees.size());
        assertEquals("101@example", attendees.get(0).uid);
        assertEquals("Ann Lee", attendees.get(0).name);
        assertEquals("active", attendees.get(0).status);
        assertEquals("102", attendees.get(1).phoneNumber);
    }

    @Test
    public void aFailedScheduleRequestReportsFalse() {
        VideoMeetingsHelper helper = new VideoMeetingsHelper(RuntimeEnvironment.getApplication());
        // Idling the main looper lets a value set through postValue reach getValue before the
        // assertion, which expects the text "false".
        helper.onSuccess(null, 2, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", helper.scheduleUpdateResult.getValue());
    }
}
