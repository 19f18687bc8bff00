/*
 * Checks, under Robolectric so MeetingRepository gets an application context, that meetingParams
 * turns the repository's draft meeting, calendar and recurrence into form fields. The test fills
 * those shared objects, builds the params, then edits the same draft and builds again, so the
 * second params must reflect the new values.
 */
package video.meetings;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeetingRepositoryTest {

    @Test
    public void requestSendsTheDraftDurationInMinutesAndItsRecurrence() {
        MeetingRepository repository = new MeetingRepository(RuntimeEnvironment.getApplication());
        repository.meeting.name = "Planning";
        repository.meeting.timeZone = "UTC";
        repository.meeting.waitForHost = true;
        // The setup form keeps the durations_array position: 4 is an hour and a half.
        repository.meeting.durationMinutes = 4;
        // The start field is sent in whole seconds: 1767258000000 milliseconds comes out as
        // "1767258000".
        repository.calendar.setTimeInMillis(1767258000000L);
        repository.recurrence.frequency = 1;
        repository.recurrence.startDate = LocalDate.of(2026, 1, 1);
        repository.recurrence.startTime = LocalTime.of(9, 0);

        HashMap params = repository.meetingParams("update");
        assertEquals("update", params.get("action"));
        assertEquals("90", params.get("duration"));
        assertEquals("1767258000", params.get("start"));
        // The boolean waitForHost is sent as "1".
        assertEquals("1", params.get("wait_for_host"));
        assertEquals("DTSTART;TZID=UTC:20260101T090000RRULE:FREQ=DAILY;INTERVAL=1", params.get("rrule"));

        // Position 3 of the durations array maps to 60 minutes.
        repository.meeting.durationMinutes = 3;
        // Frequency 0 still sends an rrule field, as an empty string.
        repository.recurrence.frequency = 0;
        params = repository.meetingParams("update");
        assertEquals("60", params.get("duration"));
        assertEquals("", params.get("rrule"));
    }
}
