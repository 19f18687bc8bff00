/*
 * Edits a meeting as its owner. The first stored meeting gets a monthly recurrence rule, its
 * details are opened, and the edit menu item is triggered directly on the activity. The name and
 * duration are changed and save is pressed. The test then checks the server's record for the new
 * name and duration, the unchanged type and attendees, and the recurrence written with a signed
 * week number. Finally it checks that the reopened details show the new values.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

import server.Phone;
import server.Store;

/** Editing a meeting: its owner changes the title and length from its details; the server holds the change and the app shows it. */
@RunWith(RobolectricTestRunner.class)
public class EditMeetingJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void ownerEditsAMeeting() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        // It repeats on the second Tuesday of each month, the week written without a sign.
        phone.server.store.records("meeting").get(0).addProperty("rrule", "DTSTART;TZID=America/New_York:21000101T070000RRULE:FREQ=MONTHLY;INTERVAL=1;BYDAY=2TU");
        Meetings.openDetails(phone, "Weekly planning", "Bob Brown");
        LinphoneActivity main = (LinphoneActivity) phone.current;
        // The toolbar menu is filled once the details are shown; until then findItem returns null.
        assertTrue(phone.until(() -> main.toolbar.getMenu().findItem(R.id.meeting_menu_edit) != null, 5000));
        // The handler is called directly instead of through a toolbar tap.
        main.onOptionsItemSelected(main.toolbar.getMenu().findItem(R.id.meeting_menu_edit));
        assertTrue(phone.until(() -> phone.current.findViewById(R.id.nameInput) != null
                && "Weekly planning".contentEquals(((EditText) phone.current.findViewById(R.id.nameInput)).getText()), 10000));
        assertEquals("On the second Tuesday", ((TextView) phone.current.findViewById(R.id.monthlyPattern)).getText().toString());

        ((EditText) phone.current.findViewById(R.id.nameInput)).setText("Monthly planning");
        AutoCompleteTextView duration = phone.current.findViewById(R.id.duration);
        // The form starts from the stored length of 30 minutes.
        assertEquals("30 minutes", duration.getText().toString());
        duration.performClick();
        ListView lengths = ScheduleMeetingJobTest.dropDown(duration);
        // Picks item 3 of the length drop-down, passing its view, position 3 and id 3; the saved
        // duration must then be "60".
        lengths.performItemClick(lengths.getAdapter().getView(3, null, lengths), 3, 3);
        phone.current.findViewById(R.id.edit_meeting_save_button).performClick();

        JsonObject saved = phone.server.store.records("meeting").get(0);
        // The record is polled until the save request has updated its name.
        assertTrue(phone.until(() -> Store.text(saved, "name").equals("Monthly planning"), 10000));
        assertEquals("60", Store.text(saved, "duration"));
        // The edit does not change the meeting type.
        assertEquals("conference", Store.text(saved, "type"));
        // The meeting still repeats on the second Tuesday.
        assertTrue(Store.text(saved, "rrule").contains("FREQ=MONTHLY;INTERVAL=1;BYDAY=+2TU"));
        // The invited attendee is still in the attendees JSON after the edit.
        assertTrue(Store.text(saved, "attendees").contains("\"uid\":\"1002@example.test\""));
        // Back on the list, read again from the server; the details opened again show what it holds.
        assertTrue(phone.until(() -> phone.current.findViewById(R.id.meetings_list) != null
                && Meetings.find(phone, "Monthly planning") != null && Meetings.find(phone, "Weekly planning") == null, 10000));
        VideoMeetingDetailsFragment details = Meetings.openDetails(phone, "Monthly planning", "Bob Brown");
        assertEquals("Monthly planning", text(details, R.id.title));
        // The app shows the 60-minute length as "1 hours".
        assertEquals("1 hours", text(details, R.id.duration));
        assertEquals("2 · Conference", text(details, R.id.meeting_info));
    }

    /**
     * Reads a TextView by id from the details fragment's view.
     */
    private static String text(VideoMeetingDetailsFragment details, int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }
}
