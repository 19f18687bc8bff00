package com.lanralin.snapmobileandroid.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;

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
        assertTrue(phone.until(() -> Shadows.shadowOf(meeting.webView).getLastLoadedUrl() != null, 10000));
        assertEquals(phone.server.url("/video?id=100000001"), Shadows.shadowOf(meeting.webView).getLastLoadedUrl());
        // Robolectric's web view has no browser behind it: it reports the page's start as a
        // browser does, to the client the meeting screen set on it.
        String page = Shadows.shadowOf(meeting.webView).getLastLoadedUrl();
        Shadows.shadowOf(meeting.webView).getWebViewClient().onPageStarted(meeting.webView, page, null);
        // The meeting page asks for the camera and microphone and gets them; a frame of another site
        // in it asking the same gets neither.
        Asking own = new Asking(page);
        Asking frame = new Asking("https://elsewhere.example/widget");
        Shadows.shadowOf(meeting.webView).getWebChromeClient().onPermissionRequest(own);
        Shadows.shadowOf(meeting.webView).getWebChromeClient().onPermissionRequest(frame);
        assertArrayEquals(own.getResources(), own.granted);
        assertNull(frame.granted);
        assertTrue(frame.denied);
        assertTrue(phone.until(() -> CallManager.getCore().getCurrentCall() != null, 10000));
        Call bridge = CallManager.getCore().getCurrentCall();
        assertEquals("sip:100000001.video.bridge@conference-bridge", bridge.getRemoteAddress().asStringUriOnly());
        assertTrue(phone.until(() -> phone.server.realtime.subscriptions.stream()
                .anyMatch(s -> "meeting".equals(s.get("type")) && "100000001".equals(s.get("filter"))), 10000));
        assertEquals("host", MeetingActivity.localAttendee.role);
    }

    // A page's request for the camera and microphone, as the browser hands it to the app.
    private static final class Asking extends PermissionRequest {
        private final Uri origin;
        String[] granted;
        boolean denied;

        Asking(String page) {
            origin = Uri.parse(page);
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }
}
