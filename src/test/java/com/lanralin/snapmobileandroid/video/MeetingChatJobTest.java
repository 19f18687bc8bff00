package com.lanralin.snapmobileandroid.video;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.video.fragments.Meetings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.meeting.setup.VideoMeetingChatFragment;
import server.MeetingActions;
import server.NsApiServer;
import server.Phone;

/**
 * The meeting's chat: opened from the meeting page's chat button, it sends the typed
 * message to the server for the meeting's chat, and shows the other attendees' messages as the
 * meeting socket brings them.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void chatSendsAndShowsTheOthersMessages() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        MeetingActivity meeting = Meetings.join(phone, Meetings.openDetails(phone, "Weekly planning", "Bob Brown"));
        // The chat opens only when the page asks for it.
        Meetings.page(phone, meeting, "{\"action\":\"chat\",\"visible\":true}");
        // Typing needs both the resumed chat fragment and its message field, which belongs to that
        // fragment.
        assertTrue(phone.until(() -> VideoMeetingChatFragment.isResumed && meeting.findViewById(R.id.etmessage) != null, 10000));

        ((EditText) meeting.findViewById(R.id.etmessage)).setText("Hello from Alice");
        meeting.findViewById(R.id.button_done).performClick();
        // The chat's session is "meeting-" plus the meeting id. The sender's attendee id is
        // meeting id and user joined, as in 100000001-1001.
        assertTrue(phone.until(() -> phone.server.calls("message", "create").stream().anyMatch(MeetingChatJobTest::alicesMessage), 10000));
        // Checked once, not waited for: the sent message is already listed by the time the server
        // has it.
        assertTrue(shows("Hello from Alice", "1001@example.test"));

        MeetingActions.says(phone.server, "100000001", "1002", "Hi from Bob");
        assertTrue(phone.until(() -> shows("Hi from Bob", "1002@example.test"), 10000));
    }

    private static boolean alicesMessage(NsApiServer.Call call) {
        return "Hello from Alice".equals(call.get("message")) && "meeting-100000001".equals(call.get("session_id"))
                && "100000001-1001".equals(call.get("fromAttendeeId")) && "1001".equals(call.get("user"));
    }

    // The chat's list holds the message, from that sender.
    private static boolean shows(String text, String from) {
        // Reads whichever chat fragment is current, so this holds only while the chat is open.
        for (ConversationMessage message : VideoMeetingChatFragment.instance.getCurrentAdapter().messages) {
            if (text.equals(message.text) && from.equals(message.fromUid)) {
                return true;
            }
        }
        return false;
    }
}
