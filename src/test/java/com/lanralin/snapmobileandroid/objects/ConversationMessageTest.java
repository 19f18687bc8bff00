/*
 * Checks ConversationMessage.fromJson on a message built by message(), which each test changes.
 * The checks cover the SMS ANI, chat name and participants of a name-change message, a null result
 * when session_id is missing, and a media message whose uri points to a downloaded copy once one
 * exists.
 */
package com.lanralin.snapmobileandroid.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationMessageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Holds the keys the parser needs; the tests add type-specific keys or remove one.
     */
    private static JSONObject message(String type) throws Exception {
        return new JSONObject().put("timestamp", "2026-01-02 10:00:00").put("type", type).put("text", "Team")
                .put("from_uid", "101@pbx").put("from_num", "101").put("session_id", "s1").put("id", "m1");
    }

    @Test
    public void textMessageReadsSmsAniChatNameAndParticipants() throws Exception {
        // Participants arrive as a quoted string, which the parser has to strip and split into
        // "1001" and "1002".
        JSONObject json = message("chat-name-change").put("smsani", "5551001")
                .put("participants", "\"[1001,1002]\"");
        ConversationMessage parsed = ConversationMessage.fromJson(context, json);
        assertEquals("5551001", parsed.smsAni);
        // For a name change, the chat name is taken from the message text.
        assertEquals("Team", parsed.chatName);
        assertEquals(Arrays.asList("1001", "1002"), parsed.participants);
    }

    @Test
    public void missingRequiredKeyGivesNull() throws Exception {
        JSONObject json = message("chat");
        // A missing required key yields null rather than an exception.
        json.remove("session_id");
        assertNull(ConversationMessage.fromJson(context, json));
    }

    @Test
    public void mediaMessageUsesTheDownloadedCopyWhenThereIsOne() throws Exception {
        JSONObject json = message("chat-media").put("media_type", "image/jpg")
                .put("remotepath", "https:\\/\\/pbx\\/media\\/1.jpg");
        ConversationMessage remote = ConversationMessage.fromJson(context, json);
        assertEquals(Uri.parse("https://pbx/media/1.jpg"), remote.mediaUri);
        // The media type "image/jpg" is reported with the subtype "jpeg".
        assertEquals("jpeg", remote.mimeSubtype);
        assertTrue(remote.isImage);

        // The local copy sits under the app's external pictures directory and is named after the
        // timestamp plus ".jpg"; once it exists, mediaUri points to it instead of the remote path.
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Sample Messenger/Media");
        dir.mkdirs();
        File copy = new File(dir, "2026-01-02 10:00:00.jpg");
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write(new byte[] {1, 2, 3});
        }
        ConversationMessage local = ConversationMessage.fromJson(context, json);
        assertEquals(Uri.fromFile(copy), local.mediaUri);
    }
}
