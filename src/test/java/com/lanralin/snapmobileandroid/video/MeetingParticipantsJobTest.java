/*
 * Joins a meeting while the server's JWT endpoint answers 503 with an empty body. It opens the
 * side panel through a simulated page message and switches to the People tab. It then checks that
 * an attendee appears when the socket reports their video connected and disappears when it reports
 * it disconnected.
 */
package com.lanralin.snapmobileandroid.video;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.fragments.Meetings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.meeting.setup.VideoMeetingParticipantsFragment;
import server.MeetingActions;
import server.NsApiServer;
import server.Phone;

/**
 * The meeting's participants: the People tab follows the meeting socket's attendee
 * events, listing an attendee whose video connects and dropping one whose video disconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingParticipantsJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void peopleFollowTheAttendeeEvents() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        // The meeting page's JWT request fails with no answer; the meeting still loads, with what was saved.
        phone.server.on("oauth2", "acmeJs", call -> new NsApiServer.Reply(503, new byte[0], "text/plain"));
        MeetingActivity meeting = Meetings.join(phone, Meetings.openDetails(phone, "Weekly planning", "Bob Brown"));
        // The page's chat action opens the side panel with its tabs; tab 1 is People.
        Meetings.page(phone, meeting, "{\"action\":\"chat\",\"visible\":true}");
        assertTrue(phone.until(() -> meeting.findViewById(R.id.tabs) != null, 10000));
        ((TabLayout) meeting.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        // instance is static and set once the fragment exists, so both it and its view are
        // awaited.
        assertTrue(phone.until(() -> VideoMeetingParticipantsFragment.instance != null && VideoMeetingParticipantsFragment.instance.getView() != null, 10000));
        View people = VideoMeetingParticipantsFragment.instance.getView();
        // Checked before any event, so any later listing can only come from the socket.
        assertTrue(Phone.find(people, "Bob Brown") == null);

        // Reports the attendee's video connected for meeting 100000001; passing false below
        // reports it disconnected.
        MeetingActions.video(phone.server, "100000001", "1002@example.test", true);
        assertTrue(phone.until(() -> Phone.find(people, "Bob Brown") != null, 10000));
        MeetingActions.video(phone.server, "100000001", "1002@example.test", false);
        assertTrue(phone.until(() -> Phone.find(people, "Bob Brown") == null, 10000));
    }
}
