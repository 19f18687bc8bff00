/*
 * Checks on a Robolectric device that a licensed, signed-in phone opens a seeded meeting from the
 * meetings list. The test then checks that the details screen shows the title, the info line, the
 * local start, the length, the description and both invitees. Meetings.openDetails drives the list
 * and waits for the details, and the private text helper reads each field from the fragment's
 * view. The final check confirms that the server recorded a meeting read for the opened meeting's
 * id.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Phone;

/**
 * The meetings list and a meeting's details: the side menu's Meetings lists the user's
 * meetings as the server holds them, and one opens on its time, length, description and invitees.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingListJobTest {
    private Phone phone;

    /**
     * Runs after each test; the null check covers a test that failed before launch could assign
     * the phone.
     */
    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void listOpensAMeetingsDetails() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        VideoMeetingDetailsFragment details = Meetings.openDetails(phone, "Weekly planning", "Bob Brown");

        assertEquals("Weekly planning", text(details, R.id.title));
        assertEquals("2 · Conference", text(details, R.id.meeting_info));
        // The seeded start, 2100-01-01 12:00 UTC, in the device's time zone.
        ZonedDateTime start = Instant.ofEpochSecond(4102488000L).atZone(ZoneId.systemDefault());
        // The expected text is built with the same pattern in the device's zone, with AM and PM
        // lowercased, so the check holds in whatever zone the test machine uses.
        assertEquals(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy 'at' h:mm a", Locale.US).format(start).replace("AM", "am").replace("PM", "pm"),
                text(details, R.id.date));
        assertEquals("30 minutes", text(details, R.id.duration));
        assertEquals("Plans for the week", text(details, R.id.description));
        // Both invitees must appear as visible text on the current screen, matched exactly.
        assertNotNull(Meetings.find(phone, "Alice Adams"));
        assertNotNull(Meetings.find(phone, "bob@example.test"));
        assertTrue(phone.server.calls("meeting", "read").stream().anyMatch(call -> "100000001".equals(call.get("meeting_id"))));
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(VideoMeetingDetailsFragment details, int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }
}
