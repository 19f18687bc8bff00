/*
 * Checks that a DatabaseTask stores and deletes VideoMeeting rows in the Room database, each task
 * submitted to VideoDatabase.executor and awaited with get(). Rows are read back by a
 * BackgroundTask running a raw SELECT over video_meeting_table. The static database instance is
 * closed and cleared around every test, so each test's helper opens its own connection.
 */
package video.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.RoomSQLiteQuery;

import app.background.BackgroundTask;

import com.lanralin.snapmobileandroid.video.persistence.VideoDatabase;

import java.util.List;

import meeting.VideoMeeting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTaskTest {

    /**
     * Runs both before and after each test, so an instance left by an earlier test is never reused
     * through the static field.
     */
    @Before
    @After
    public void closeDatabase() {
        if (VideoDatabase.instance != null) {
            VideoDatabase.instance.close();
            VideoDatabase.instance = null;
        }
    }

    private static List<VideoMeeting> storedMeetings(VideoMeetingsHelper helper) throws Exception {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM video_meeting_table", 0);
        // The operation code 9 and the raw query go to BackgroundTask; get() blocks until the
        // executor has run it, and its result is cast to the list of meetings.
        return (List<VideoMeeting>) VideoDatabase.executor.submit(new BackgroundTask(helper.meetingDao, 9, query)).get();
    }

    @Test
    public void aMeetingIsStoredReadBackAndDeleted() throws Exception {
        VideoMeetingsHelper helper = new VideoMeetingsHelper(RuntimeEnvironment.getApplication());
        VideoMeeting meeting = VideoMeeting.fromJson(new JSONObject(
                "{\"id\":\"42\",\"name\":\"Planning\",\"start\":1767258000,\"duration\":30,\"enable_chat\":1,\"rrule\":\"FREQ=DAILY\"}"));
        // The stores below and the deletion further down are each awaited with get() before the
        // next step runs; with 0 the task stores the meeting, and with 1 it deletes it, as the
        // assertions show.
        VideoDatabase.executor.submit(new DatabaseTask(helper, meeting, 0)).get();
        // Stored again with the same id, the meeting replaces its row.
        VideoDatabase.executor.submit(new DatabaseTask(helper, meeting, 0)).get();

        List<VideoMeeting> stored = storedMeetings(helper);
        // Two stores of meeting id "42" leave one row, not two.
        assertEquals(1, stored.size());
        VideoMeeting row = stored.get(0);
        assertEquals(meeting, row);
        assertEquals("Planning", row.name);
        // The JSON start is in seconds and the row keeps milliseconds: 1767258000 × 1000 =
        // 1767258000000; enable_chat 1 becomes true.
        assertEquals(1767258000000L, row.startTime);
        assertEquals(30, row.durationMinutes);
        assertTrue(row.enableChat);
        assertEquals("FREQ=DAILY", row.rrule);
        // The JSON names no attendee count, and the row holds -1 for it.
        assertEquals(-1, row.attendeeCount);

        VideoDatabase.executor.submit(new DatabaseTask(helper, meeting, 1)).get();
        // After the task with 1 the same query returns an empty list.
        assertTrue(storedMeetings(helper).isEmpty());
    }
}
