/*
 * Feeds a JSON array of conversation sessions to ChatTaskRunner as task 14 and checks the list it
 * leaves in the static ConversationSession.sessions. The user session and both shared lists are
 * reset before each test, so entries parsed in one test never leak into the next.
 */
package app.chat.tasks;

import static org.junit.Assert.assertEquals;

import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;

import com.lanralin.snapmobileandroid.objects.ConversationSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTaskRunnerTest {
    @Before
    public void setUp() {
        UserSession.instance = new UserSession();
        UserSession.instance.subscriberUser = "2000";
        UserSession.instance.domain = "example.com";
        DirectoryFilter.history.clear();
        ConversationSession.sessions.clear();
    }

    /**
     * Builds one session as a JSON string. Participants goes inside quotes, so the text "null"
     * becomes the string "null" and the group's list becomes an escaped string. A non-empty extra
     * is appended before the closing brace and must start with a comma.
     */
    private static String session(String id, String timestamp, String participants, String extra) {
        return "{\"session_id\":\"" + id + "\",\"remote\":\"1001@example.com\",\"smsani\":\"\",\"last_timestamp\":\"" + timestamp
                + "\",\"last_mesg\":\"hi\",\"last_sender\":\"1001\",\"last_status\":\"unread\",\"muted\":\"no\",\"participants\":\""
                + participants + "\",\"session_type\":\"chat\"" + extra + "}";
    }

    // The conversation list (task 14): sessions come out newest first with their given name; a
    // group is left out while the user's sender filtering is off.
    @Test
    public void conversationListIsParsedNewestFirst() {
        // By timestamp g3 is the newest, yet as a group it is expected to be dropped. Of the other
        // two, b2 is newer than a1, so after sorting b2 is first and a1 second.
        String json = "[" + session("a1", "2024-01-01 10:00:00", "null", "") + ","
                + session("b2", "2024-01-02 09:00:00", "null", ",\"session_name\":\"Team\"") + ","
                + session("g3", "2024-01-03 09:00:00", "[\\\"1002\\\",\\\"1003\\\"]", "") + "]";

        // Null goes in as the first argument and run is called directly, so the parsing happens on
        // the test thread before the asserts.
        new ChatTaskRunner(null, 14, json).run();

        assertEquals(2, ConversationSession.sessions.size());
        ConversationSession newest = (ConversationSession) ConversationSession.sessions.get(0);
        assertEquals("b2", newest.sessionId);
        // The session_name of b2 is expected to land in pendingText.
        assertEquals("Team", newest.pendingText);
        // The address comes from the session's remote field.
        assertEquals("1001@example.com", newest.address);
        assertEquals("a1", ((ConversationSession) ConversationSession.sessions.get(1)).sessionId);
    }
}
