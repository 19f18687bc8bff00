/*
 * Drives the conversation screen to send a chat, an SMS and an MMS, and checks both what the
 * server stored and what the screen shows. open() locates a conversation's row by session id and
 * waits until its messages are loaded, and send() types text and presses send without waiting.
 * Each check polls the server's store or the screen. For the MMS, the Picker provider stands in
 * for the system picker's content and supplies PHOTO, and the stored remotepath is downloaded to
 * compare it byte for byte. All steps share the one phone, which close() shuts after the test.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AttachmentViewHolder;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import server.Phone;
import server.Store;

/**
 * Send: a typed chat to a user and a typed SMS to a number are stored on the server and
 * show in the conversation; an image picked in the media picker goes up as an MMS and shows as
 * media; an empty text sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SendJobTest {
    /**
     * Session id of the chat conversation with user 1002.
     */
    private static final String BOB = "69ca51bd2bd5dc09559b86886e5f5286";
    /**
     * Session id of the SMS conversation with an outside number.
     */
    private static final String SHOP = "d2d4049609ebe2694f1654accb7aa74c";
    // A 1x1 PNG, as the system photo picker would hand it over.
    static final byte[] PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private Phone phone;

    /** The system photo picker's content, outside the app. */
    public static class Picker extends ContentProvider {
        /**
         * Returning true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every uri is typed image/png, which is what later lets the stored media_type start with
         * "image/".
         */
        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Each call writes PHOTO to a new temp file and opens it read-only; an IOException is
         * rethrown as FileNotFoundException, the only checked exception openFile declares.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                File photo = File.createTempFile("picked", ".png");
                Files.write(photo.toPath(), PHOTO);
                return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
        }

        /**
         * Only getType and openFile serve content; query, insert, delete and update give null or
         * 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void close() {
        // phone is null if setup threw before it was assigned.
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void chatSmsAndMmsAreSentAndShown() throws Exception {
        phone = new Phone().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && TabFragment.tabLayout != null, 20000));
        TabFragment.tabLayout.getTabAt(TabFragment.groupsTab).view.performClick();

        open(BOB);
        // A whitespace-only text must not be sent.
        send("   ");
        // until() cannot prove that something never happens, so the test lets the app run for 500
        // ms before checking that no message create call reached the server.
        phone.settle(500);
        assertTrue(phone.server.calls("message", "create").isEmpty());
        send("Running late");
        assertTrue(phone.until(() -> !phone.server.store.read("message", Map.of("text", "Running late")).isEmpty(), 10000));
        JsonObject chat = phone.server.store.read("message", Map.of("text", "Running late")).get(0);
        assertEquals("chat", Store.text(chat, "type"));
        assertEquals(BOB, Store.text(chat, "session_id"));
        // For a chat the stored message names the other party's login in term_uid.
        assertEquals("1002@example.test", Store.text(chat, "term_uid"));
        assertTrue(shown("Running late"));

        // Back to the conversation list, because open() finds rows in the list fragment.
        phone.current.onBackPressed();
        open(SHOP);
        send("Where is it now?");
        assertTrue(phone.until(() -> !phone.server.store.read("message", Map.of("text", "Where is it now?")).isEmpty(), 10000));
        JsonObject sms = phone.server.store.read("message", Map.of("text", "Where is it now?")).get(0);
        assertEquals("sms", Store.text(sms, "type"));
        assertEquals(SHOP, Store.text(sms, "session_id"));
        // The SMS carries the conversation's own number and the outside number, not logins.
        assertEquals("15555550100", Store.text(sms, "from_num"));
        assertEquals("15555550199", Store.text(sms, "destination"));
        assertTrue(shown("Where is it now?"));

        // The picker button opens the system photo picker, which hands back the chosen photo.
        Robolectric.setupContentProvider(Picker.class, "picker.test");
        view(R.id.chat_picker).performClick();
        // Passing back the same intent that was started lets receiveResult match it to the pending
        // request.
        Intent picker = Shadows.shadowOf(phone.current).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(phone.current).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker.test/photo.png")));
        assertTrue(phone.until(() -> !phone.server.store.read("message", Map.of("type", "mms")).isEmpty(), 10000));
        JsonObject mms = phone.server.store.read("message", Map.of("type", "mms")).get(0);
        assertEquals(SHOP, Store.text(mms, "session_id"));
        assertTrue(Store.text(mms, "media_type").startsWith("image/"));
        // Downloading remotepath and comparing bytes shows that the uploaded file is exactly the
        // picked photo.
        assertArrayEquals(PHOTO, new URL(Store.text(mms, "remotepath")).openStream().readAllBytes());
        // Once the upload is answered, the row shows the picture: no spinner, not darkened, not "Uploading…".
        assertTrue(phone.until(() -> lastRow() != null && lastRow().progressBar.getVisibility() != View.VISIBLE, 5000));
        List<ConversationMessage> messages = ChatAndSMSDetailsFragment.instance.messageAdapter.messages;
        assertTrue(messages.get(messages.size() - 1).isImage);
        // A null color filter means the thumbnail is no longer darkened as it is during upload.
        assertNull(lastRow().thumbnail.getColorFilter());
        assertFalse(phone.screen().contains(phone.current.getString(R.string.general_uploading)));
    }

    /**
     * Waits for three rows with row 2 laid out, so every row index 0 to 2 has a view holder. It
     * then scans the current list for the session id; a missing id runs past the end and throws.
     * After the click it waits until the details fragment shows that session with messages loaded.
     */
    private void open(String session) {
        assertTrue(phone.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.adapter.getItemCount() == 3
                && ChatAndSMSFragment.instance.recyclerView.findViewHolderForAdapterPosition(2) != null, 10000));
        int row = 0;
        while (!ChatAndSMSFragment.instance.adapter.getCurrentList().get(row).sessionId.equals(session)) {
            row++;
        }
        ChatAndSMSFragment.instance.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(phone.until(() -> ChatAndSMSDetailsFragment.instance != null && session.equals(ChatAndSMSDetailsFragment.chatId)
                && ChatAndSMSDetailsFragment.instance.messageAdapter != null && !ChatAndSMSDetailsFragment.instance.messageAdapter.messages.isEmpty(), 10000));
    }

    /**
     * Looks the id up in the open details fragment's view, so it only works while a conversation
     * is open.
     */
    private android.view.View view(int id) {
        return ChatAndSMSDetailsFragment.instance.getView().findViewById(id);
    }

    /**
     * Does not wait; callers poll the server or the screen afterwards.
     */
    private void send(String text) {
        ((EditText) view(R.id.chat_message_input)).setText(text);
        view(R.id.chat_send).performClick();
    }

    /**
     * The holder at the last adapter position, or null when that row is not laid out or is not an
     * attachment row; callers poll until it is non-null.
     */
    private AttachmentViewHolder lastRow() {
        RecyclerView.ViewHolder row = ChatAndSMSDetailsFragment.messageList.findViewHolderForAdapterPosition(ChatAndSMSDetailsFragment.instance.messageAdapter.getItemCount() - 1);
        return row instanceof AttachmentViewHolder ? (AttachmentViewHolder) row : null;
    }

    /**
     * Polls the whole screen text for up to five seconds.
     */
    private boolean shown(String text) {
        return phone.until(() -> phone.screen().contains(text), 5000);
    }
}
