package com.lanralin.snapmobileandroid.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;
import com.lanralin.snapmobileandroid.video.fragments.Meetings;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.activity.listeners.CallManager;
import server.Phone;

/**
 * Joining a meeting: from its details through the join preview to the meeting screen,
 * which loads the meeting's web page, whose start places the call to the meeting's video bridge
 * address, and subscribes the meeting socket to the meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingJobTest {
    private Phone phone;

    /**
     * Runs after every test, a failed one too. phone is still null if building or launching it
     * threw, hence the check.
     */
    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void joinGoesThroughThePreviewToTheMeeting() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        VideoMeetingDetailsFragment details = Meetings.openDetails(phone, "Weekly planning", "Bob Brown");
        details.getView().findViewById(R.id.meeting_join_button).performClick();
        assertTrue(phone.until(() -> ((LinphoneActivity) phone.current).currentFragment() instanceof FragmentJoinMeetingPreview, 10000));
        View join = phone.current.findViewById(R.id.join_meeting_button);
        assertTrue(join.isShown());
        join.performClick();

        assertTrue(phone.until(() -> phone.current instanceof MeetingActivity, 10000));
        MeetingActivity meeting = (MeetingActivity) phone.current;
        // The page loads only after the meeting screen is up, so the test waits for a loaded URL
        // before comparing it.
        assertTrue(phone.until(() -> Shadows.shadowOf(meeting.webView).getLastLoadedUrl() != null, 10000));
        // The meeting's id, 100000001, shows up here, in the bridge address and in the socket's
        // filter.
        assertEquals(phone.server.url("/video?id=100000001"), Shadows.shadowOf(meeting.webView).getLastLoadedUrl());
        // Robolectric's web view has no browser behind it: it reports the page's start as a
        // browser does, to the client the meeting screen set on it.
        String page = Shadows.shadowOf(meeting.webView).getLastLoadedUrl();
        // The call is placed from the page's start, not from its load. Without this step no
        // current call ever appears.
        Shadows.shadowOf(meeting.webView).getWebViewClient().onPageStarted(meeting.webView, page, null);
        assertTrue(phone.until(() -> CallManager.getCore().getCurrentCall() != null, 10000));
        Call bridge = CallManager.getCore().getCurrentCall();
        assertEquals("sip:100000001.video.bridge@conference-bridge", bridge.getRemoteAddress().asStringUriOnly());
        assertTrue(phone.until(() -> phone.server.realtime.subscriptions.stream()
                .anyMatch(s -> "meeting".equals(s.get("type")) && "100000001".equals(s.get("filter"))), 10000));
        // The signed-in user, 1001, is in this meeting as host.
        assertEquals("host", MeetingActivity.localAttendee.role);
    }
}
