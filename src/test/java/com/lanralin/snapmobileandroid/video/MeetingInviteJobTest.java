/*
 * Drives the invite flow on a licensed, signed-in test phone: the test joins a meeting from its
 * details, opens the info dialog, switches to its second tab, searches for a contact, picks it and
 * presses Invite. The checks then read state straight off the activity and the fragment: the
 * picked attendee's uid, that the controller's pendingInvites is the very list the fragment
 * selected into and is now empty, the cleared search field, and an unchanged count of meeting
 * update calls.
 */
package com.lanralin.snapmobileandroid.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.fragments.Meetings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.meeting.setup.ParticipantListFragment;
import meeting.Attendee;
import server.Phone;

/**
 * Inviting from the meeting: the info button's participants tab, a contact searched and
 * picked, and Invite. The app hands the selection list to the meeting's controller (which nothing
 * reads), says the invitation is sent and clears the selection and search; it sends the server nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingInviteJobTest {
    private Phone phone;

    @After
    public void close() {
        // The phone is null if the test failed before assigning it, so there is then nothing to
        // close.
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void inviteHandsOnTheSelection() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        MeetingActivity meeting = Meetings.join(phone, Meetings.openDetails(phone, "Weekly planning", "Bob Brown"));
        meeting.findViewById(R.id.meeting_info_button).performClick();
        assertTrue(phone.until(() -> meeting.meetingInfoDialog != null && meeting.meetingInfoDialog.getView() != null, 10000));
        TabLayout tabs = meeting.meetingInfoDialog.getView().findViewById(R.id.inviteTabLayout);
        // There must be exactly two tabs. Index 1 holds the fragment that is looked up by its tag
        // next.
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).view.performClick();
        ParticipantListFragment list = (ParticipantListFragment) meeting.meetingInfoDialog.getChildFragmentManager()
                .findFragmentByTag("InviteMeetingInfoFragment");
        // The fragment's view is polled for rather than read at once after the tab click.
        assertTrue(phone.until(() -> list.getView() != null && list.getView().isShown(), 10000));

        ((EditText) list.getView().findViewById(R.id.searchField)).setText("Carol");
        RecyclerView found = list.getView().findViewById(R.id.addToMeetingRecyclerView);
        // The search results are polled until the list is shown and holds a row reading Carol
        // Clark. The click then goes to that row's containing item view, not to the text view that
        // was found.
        assertTrue(phone.until(() -> found.isShown() && Phone.find(found, "Carol Clark") != null, 10000));
        found.findContainingItemView(Phone.find(found, "Carol Clark")).performClick();
        View invite = list.getView().findViewById(R.id.inviteFloatingActionButton);
        assertTrue(phone.until(() -> invite.isShown(), 10000));
        assertEquals("1003@example.test", ((Attendee) list.selectedList.get(0)).uid);
        // The baseline count of meeting update calls, compared after the invite to show that none
        // were added.
        int sent = phone.server.calls("meeting", "update").size();

        invite.performClick();
        assertTrue(phone.until(() -> Phone.find(meeting.getWindow().getDecorView(), "Invitation sent") != null, 10000));
        // The controller holds the fragment's selection list itself, which the button then clears.
        assertSame(list.selectedList, meeting.controller.pendingInvites);
        assertTrue(meeting.controller.pendingInvites.isEmpty());
        assertEquals("", ((EditText) list.getView().findViewById(R.id.searchField)).getText().toString());
        // Settling for half a second gives any late request time to reach the server before the
        // count is compared.
        phone.settle(500);
        assertEquals(sent, phone.server.calls("meeting", "update").size());
    }
}
