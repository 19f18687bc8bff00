package com.lanralin.snapmobileandroid.video.fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import org.linphone.LinphoneActivity;
import org.robolectric.Shadows;

import server.Phone;

/** The meeting tests' steps through the app's screens: the side menu's meetings, a meeting's details. */
public final class Meetings {
    private Meetings() {
    }

    /** From the signed-in start: the side menu's Meetings opens the list, which shows the named meeting. */
    public static ListView openList(Phone phone, String shown) {
        // A longer wait, since this is the first screen after launch.
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        phone.current.findViewById(R.id.menu_meetings).performClick();
        assertTrue(phone.until(() -> find(phone, shown) != null, 10000));
        return phone.current.findViewById(R.id.meetings_list);
    }

    /** Opens the list's row with that title (the list shown, else the side menu's), and waits for its details to show the attendees. */
    public static VideoMeetingDetailsFragment openDetails(Phone phone, String title, String attendee) {
        ListView shown = phone.current.findViewById(R.id.meetings_list);
        // Reuses the list when it is already shown with that title, as after going back from
        // details. Otherwise it opens it from the side menu.
        ListView list = shown != null && find(phone, title) != null ? shown : openList(phone, title);
        View row = find(phone, title);
        // performItemClick needs the row's position and id, both taken from the row found by its
        // text.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The details fill in after opening, so the test waits for an attendee's name, not just
        // the fragment.
        assertTrue(phone.until(() -> VideoMeetingDetailsFragment.current != null && find(phone, attendee) != null, 10000));
        return VideoMeetingDetailsFragment.current;
    }

    /** From the meeting's details, Join and the preview's Join open the meeting screen, whose socket is then subscribed. */
    public static MeetingActivity join(Phone phone, VideoMeetingDetailsFragment details) {
        details.getView().findViewById(R.id.meeting_join_button).performClick();
        assertTrue(phone.until(() -> ((LinphoneActivity) phone.current).currentFragment() instanceof FragmentJoinMeetingPreview, 10000));
        phone.current.findViewById(R.id.join_meeting_button).performClick();
        assertTrue(phone.until(() -> phone.current instanceof MeetingActivity, 10000));
        MeetingActivity meeting = (MeetingActivity) phone.current;
        // The id is read from the screen, so this step works for any meeting.
        String id = meeting.meetingId;
        assertTrue(phone.until(() -> phone.server.realtime.subscriptions.stream()
                .anyMatch(s -> "meeting".equals(s.get("type")) && id.equals(s.get("filter"))), 10000));
        return meeting;
    }

    /**
     * The meeting's web page tells the app through the bridge it gave the page
     * (window.webkit.messageHandlers.nsWebkitAction); Robolectric's web view runs no page, so the
     * test sends what the page's button would.
     */
    public static void page(Phone phone, MeetingActivity meeting, String message) {
        // The interface is added to the web view only during setup, so posting earlier would find
        // nothing.
        assertTrue(phone.until(() -> Shadows.shadowOf(meeting.webView).getJavascriptInterface("WebViewInterface") != null, 10000));
        ((MeetingActivity.MeetingScriptInterface) Shadows.shadowOf(meeting.webView).getJavascriptInterface("WebViewInterface")).postMessage(message);
    }

    /** The visible text view of the current screen that shows exactly this text. */
    public static TextView find(Phone phone, String text) {
        // Returns null when no view shows the text, and the tests rely on that.
        return Phone.find(phone.current.getWindow().getDecorView(), text);
    }
}
