/*
 * Schedules a meeting whose title is only spaces. It checks that the server stores the meeting as
 * scheduled with an empty name. It also checks that the list then holds two meetings, with the new
 * one shown under the label Conference beside the seeded one. Time, length and invitees are left
 * as the editor sets them.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Phone;
import server.Store;

/**
 * A meeting scheduled with a blank title: the editor keeps the title trimmed, so the
 * server gets an empty name, and the list shows the meeting under its type.
 */
@RunWith(RobolectricTestRunner.class)
public class UntitledMeetingJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void blankTitleIsSavedEmptyAndListedByType() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        Meetings.openList(phone, "Weekly planning");
        phone.current.findViewById(R.id.meetings_schedule_button).performClick();
        // Waiting on the create call as well as the form ensures the draft's record exists on the
        // server before the title is typed.
        assertTrue(phone.until(() -> phone.current.findViewById(R.id.nameInput) != null && !phone.server.calls("meeting", "create").isEmpty(), 10000));

        ((EditText) phone.current.findViewById(R.id.nameInput)).setText("   ");
        phone.current.findViewById(R.id.edit_meeting_save_button).performClick();

        assertTrue(phone.until(() -> phone.server.store.records("meeting").stream()
                .anyMatch(meeting -> Store.text(meeting, "status").equals("scheduled") && Store.text(meeting, "name").isEmpty()), 10000));
        assertTrue(phone.until(() -> Meetings.find(phone, "Conference") != null && Meetings.find(phone, "Weekly planning") != null, 10000));
        ListView list = phone.current.findViewById(R.id.meetings_list);
        // Two rows means the blank-titled meeting appears exactly once, beside the seeded one.
        assertEquals(2, list.getCount());
    }
}
