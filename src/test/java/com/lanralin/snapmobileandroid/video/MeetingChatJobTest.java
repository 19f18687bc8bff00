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
 * meeting socket brings them; a private chat's full page, scrolled back to its top, asks the
 * server for older messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatJobTest {
    private static final String PRIVATE = "meeting-100000001_private-100000001-1001-100000001-1002";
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
        // Alice's private chat with Bob in the meeting holds fifty messages, a full first page.
        phone.server.store.create("messagesession", NsApiServer.object("domain", "example.test", "user", "1001", "session_id", PRIVATE,
                "session_name", "meeting-100000001", "attendee_id", "100000001-1001", "remote", "100000001-1002"));
        for (int i = 10; i < 60; i++) {
            phone.server.store.create("message", NsApiServer.object("domain", "example.test", "user", "1001", "session_id", PRIVATE,
                    "id", "p" + i, "timestamp", "2026-01-10 10:" + i + ":00", "type", "chat", "text", "Note " + i,
                    "from_uid", "1001@example.test", "from_num", "1001", "direction", "orig"));
        }
        MeetingActivity meeting = Meetings.join(phone, Meetings.openDetails(phone, "Weekly planning", "Bob Brown"));
        Meetings.page(phone, meeting, "{\"action\":\"chat\",\"visible\":true}");
        assertTrue(phone.until(() -> VideoMeetingChatFragment.isResumed && meeting.findViewById(R.id.etmessage) != null, 10000));

        // The private chip, then Bob: the chat shows the fifty; scrolled back up to its top, it asks the server for older ones.
        VideoMeetingChatFragment chat = VideoMeetingChatFragment.instance;
        chat.allChip.performClick();
        assertTrue(phone.until(() -> Phone.find(chat.privateListRecycler, "Bob Brown") != null, 10000));
        chat.privateListRecycler.findContainingItemView(Phone.find(chat.privateListRecycler, "Bob Brown")).performClick();
        assertTrue(phone.until(() -> VideoMeetingChatFragment.chatRecyclerView.getAdapter() == chat.getCurrentAdapter()
                && chat.getCurrentAdapter().getItemCount() >= 50, 10000));
        phone.settle(1000);
        int reads = privateReads();
        VideoMeetingChatFragment.chatRecyclerView.scrollBy(0, 5000);
        phone.settle(100);
        VideoMeetingChatFragment.chatRecyclerView.scrollBy(0, -5000);
        VideoMeetingChatFragment.chatRecyclerView.smoothScrollBy(0, -10);
        assertTrue(phone.until(() -> privateReads() > reads, 10000));
        // Back to everyone.
        chat.hostsChip.performClick();

        ((EditText) meeting.findViewById(R.id.etmessage)).setText("Hello from Alice");
        meeting.findViewById(R.id.button_done).performClick();
        assertTrue(phone.until(() -> phone.server.calls("message", "create").stream().anyMatch(MeetingChatJobTest::alicesMessage), 10000));
        assertTrue(shows("Hello from Alice", "1001@example.test"));

        MeetingActions.says(phone.server, "100000001", "1002", "Hi from Bob");
        assertTrue(phone.until(() -> shows("Hi from Bob", "1002@example.test"), 10000));
    }

    // The private chat's reads, a page each.
    private int privateReads() {
        return (int) phone.server.calls("message", "read").stream().filter(call -> PRIVATE.equals(call.get("session_id"))).count();
    }

    private static boolean alicesMessage(NsApiServer.Call call) {
        return "Hello from Alice".equals(call.get("message")) && "meeting-100000001".equals(call.get("session_id"))
                && "100000001-1001".equals(call.get("fromAttendeeId")) && "1001".equals(call.get("user"));
    }

    // The chat's list holds the message, from that sender.
    private static boolean shows(String text, String from) {
        for (ConversationMessage message : VideoMeetingChatFragment.instance.getCurrentAdapter().messages) {
            if (text.equals(message.text) && from.equals(message.fromUid)) {
                return true;
            }
        }
        return false;
    }
}
