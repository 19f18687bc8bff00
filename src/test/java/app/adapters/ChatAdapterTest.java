/*
 * Tests how ChatAdapter chooses a row layout for each message and decides when to show a message's
 * time. setUp installs a fresh UserSession whose aor marks the user's own messages, and clears
 * DirectoryFilter.history so that earlier tests leave nothing behind. message() builds messages on
 * one fixed day that differ only in time, type, sender and media flag.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;

import com.lanralin.snapmobileandroid.objects.ConversationMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {
    @Before
    public void setUp() {
        UserSession.instance = new UserSession();
        UserSession.instance.subscriberUser = "2000";
        // Messages whose sender equals this aor count as the user's own, as rows 0 and 2 below
        // show.
        UserSession.instance.aor = "2000@example.com";
        DirectoryFilter.history.clear();
    }

    private static ConversationMessage message(String time, String type, String fromUid, boolean media) {
        // Prefixing the same date puts every message on one day, so only the time of day separates
        // them.
        ConversationMessage message = new ConversationMessage("2024-01-01 " + time, type, "text", fromUid, "", "s1", time);
        message.isImage = media;
        return message;
    }

    // Rows pick their layout from sender and content: own and others' text bubbles, own and
    // others' media, and events.
    @Test
    public void rowTypeFollowsSenderAndContent() {
        ArrayList<ConversationMessage> list = new ArrayList<>();
        list.add(message("10:00:00", "chat", "2000@example.com", false));
        list.add(message("10:00:10", "chat", "1001@example.com", false));
        list.add(message("10:00:20", "chat-media", "2000@example.com", true));
        list.add(message("10:00:30", "chat-media", "1001@example.com", true));
        list.add(message("10:00:40", "chat-name-change", "1001@example.com", false));
        ChatAdapter adapter = new ChatAdapter(list, null, null, null, null, false, false);

        // The expected types run 0 for own text, 1 for others' text, 2 for own media, 3 for
        // others' media and 4 for an event.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(2, adapter.getItemViewType(2));
        assertEquals(3, adapter.getItemViewType(3));
        assertEquals(4, adapter.getItemViewType(4));
    }

    // The time line is shown once the next message is more than a minute later or from someone
    // else, and always under the last one.
    @Test
    public void timestampShowsOnlyAtTheEndOfAMinuteRun() {
        ArrayList<ConversationMessage> list = new ArrayList<>();
        list.add(message("10:00:00", "chat", "1001@example.com", false));
        list.add(message("10:00:30", "chat", "1001@example.com", false));
        list.add(message("10:05:00", "chat", "1001@example.com", false));
        list.add(message("10:05:10", "chat", "1002@example.com", false));
        ChatAdapter adapter = new ChatAdapter(list, null, null, null, null, false, false);

        // Trace: message 0 is followed 30 seconds later by the same sender, so it shows no time.
        // Message 1 is followed five minutes later, message 2 is followed by a different sender,
        // and message 3 is the last.
        assertFalse(adapter.showTimestamp(0));
        assertTrue(adapter.showTimestamp(1));
        assertTrue(adapter.showTimestamp(2));
        assertTrue(adapter.showTimestamp(3));
    }
}
