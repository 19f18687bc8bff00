/*
 * Walks through scheduling a meeting. It opens and leaves another meeting's details, then opens
 * the editor from the list and waits for both the form and the server's meeting create call. It
 * fills in a title, picks a time in the time dialog, chooses a length from the drop-down and adds
 * one invitee from the contact search, then saves. It then reads the stored meeting back from the
 * server's store to check its name, duration, type, local start hour and minute, and invitee uids
 * in order. The dropDown helper reaches the field's popup list by reflection.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.Phone;
import server.Store;

/**
 * Scheduling a meeting: from the meetings list, a title, a start time, a length and an
 * invitee are saved on the server (the meeting it reserved for the draft), and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetingJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void scheduledMeetingIsSavedAndListed() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        // Another meeting's details first: its invitees are not the new meeting's.
        Meetings.openDetails(phone, "Weekly planning", "Bob Brown");
        phone.current.onBackPressed();
        assertTrue(phone.until(() -> phone.current.findViewById(R.id.meetings_schedule_button) != null, 10000));
        phone.current.findViewById(R.id.meetings_schedule_button).performClick();
        // Waiting on the create call as well as the form means the draft's record exists on the
        // server before any field is filled.
        assertTrue(phone.until(() -> phone.current.findViewById(R.id.nameInput) != null && !phone.server.calls("meeting", "create").isEmpty(), 10000));

        ((EditText) phone.current.findViewById(R.id.nameInput)).setText("Design review");
        // Clicking this card opens a time dialog; settle lets it show before ShadowDialog returns
        // the latest dialog.
        phone.current.findViewById(R.id.monthlyCard).performClick();
        phone.settle(200);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time 15:30 is checked later against the stored start, converted back to the device's
        // local hour and minute.
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AutoCompleteTextView duration = phone.current.findViewById(R.id.duration);
        duration.performClick();
        ListView lengths = dropDown(duration);
        // The drop-down's second row (Robolectric lays out no popup, so the row is made by its adapter).
        lengths.performItemClick(lengths.getAdapter().getView(1, null, lengths), 1, 1);
        // Row 1 of the lengths adapter reads 30 minutes, which the server later stores as the
        // number 30.
        assertEquals("30 minutes", duration.getText().toString());

        ((EditText) phone.current.findViewById(R.id.search_field)).setText("Bob");
        RecyclerView found = phone.current.findViewById(R.id.contacts_list);
        // The contact search fills the list after typing, so the test waits until the list is
        // shown and holds a row reading Bob Brown.
        assertTrue(phone.until(() -> found.isShown() && Phone.find(found, "Bob Brown") != null, 10000));
        View bob = Phone.find(found, "Bob Brown");
        // The click goes to the RecyclerView row that contains the matched text view, not to the
        // text view itself.
        found.findContainingItemView(bob).performClick();
        RecyclerView invited = phone.current.findViewById(R.id.call_history_list);
        // The invitees under the organizer; the list is scrolled to its last row.
        assertTrue(phone.until(() -> invited.isShown() && invited.getAdapter().getItemCount() == 2, 10000));
        invited.scrollToPosition(1);
        assertTrue(phone.until(() -> invited.isShown() && Phone.find(invited, "Bob Brown") != null, 10000));

        phone.current.findViewById(R.id.edit_meeting_save_button).performClick();
        // Seeing both titles shows that the new meeting was added to the list beside the seeded
        // one rather than replacing it.
        assertTrue(phone.until(() -> Meetings.find(phone, "Design review") != null && Meetings.find(phone, "Weekly planning") != null, 10000));
        JsonObject saved = phone.server.store.records("meeting").stream()
                .filter(meeting -> Store.text(meeting, "name").equals("Design review")).findFirst().orElse(null);
        assertNotNull(saved);
        assertEquals("30", Store.text(saved, "duration"));
        assertEquals("conference", Store.text(saved, "type"));
        Calendar start = Calendar.getInstance();
        // The stored start is in seconds, hence the factor of 1000 for Calendar's milliseconds;
        // Calendar.getInstance uses the default zone, which matches the local time picked in the
        // dialog.
        start.setTimeInMillis(Long.parseLong(Store.text(saved, "start")) * 1000);
        assertEquals(15, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));
        List<String> invitees = new ArrayList<>();
        // The attendees field holds a JSON array as text, so it is parsed again before each uid is
        // read; the order of the uids matters for the comparison below.
        JsonParser.parseString(Store.text(saved, "attendees")).getAsJsonArray().forEach(a -> invitees.add(Store.text(a.getAsJsonObject(), "uid")));
        // The signed-in user comes first and the one picked contact second; the invitees of the
        // meeting opened earlier must not appear.
        assertEquals(List.of("1001@example.test", "1002@example.test"), invitees);
    }

    // The list the field's drop-down shows.
    static ListView dropDown(AutoCompleteTextView field) throws ReflectiveOperationException {
        // mPopup is a private field of AutoCompleteTextView; if the platform class lacks it,
        // getDeclaredField throws NoSuchFieldException, which the declared
        // ReflectiveOperationException covers.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        return ((ListPopupWindow) popup.get(field)).getListView();
    }
}
