/*
 * Drives the app end to end through Phone, signed in as 1001, while another user posts as 1002
 * before launch so the data is there when the list first loads. Each step waits on the app's
 * static fragment fields with phone.until polling, then checks both the screen and the server
 * store. The steps must run in order: the list leads to the opened conversation, which leads to
 * the older page. The notification bubble is reached last, by delivering the stored photo message
 * as a push.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;

import server.Phone;
import server.Store;

/**
 * Conversations: the chat tab lists the user's conversations newest first with their last
 * message; a tapped one shows its messages, and scrolling up loads the older page; the bubble of a
 * message's notification opens the same conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsJobTest {
    /**
     * The session id shared by this conversation's posts, server lookups and the bubble activity's
     * check.
     */
    private static final String BOB = "69ca51bd2bd5dc09559b86886e5f5286";
    /**
     * Built inside the test and closed after it. It stays null if the test fails before creating
     * it.
     */
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void listOpenAndOlderPage() throws Exception {
        phone = new Phone().signedIn("1001@example.test");
        OtherUser bob = new OtherUser(phone, "1002@example.test");
        // A photo from Bob, whose push reaches the phone only later, then fifty notes.
        String photo = bob.post("object=message&action=create&domain=example.test&user=1002&type=chat-media&destination=1001&session_id=" + BOB
                + "&message=image&mime_type=image%2Fpng&size=1&data=" + URLEncoder.encode(Base64.getEncoder().encodeToString(SendJobTest.PHOTO), "UTF-8"));
        // Posted after the photo, so "Note 50" is the newest message and the photo is older than
        // every note.
        for (int i = 1; i <= 50; i++) {
            bob.post("object=message&action=create&domain=example.test&user=1002&type=chat&destination=1001&session_id=" + BOB + "&message=Note+" + i);
        }
        phone.launch();
        // Startup is given 20 seconds to reach the main activity with its tabs built.
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && TabFragment.tabLayout != null, 20000));
        TabFragment.tabLayout.getTabAt(TabFragment.groupsTab).view.performClick();
        // Bob's conversation plus two others already in the store make three rows.
        assertTrue(phone.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.adapter.getItemCount() == 3, 10000));
        RecyclerView list = ChatAndSMSFragment.instance.recyclerView;
        // Waits until the third row is bound, so all three rows' views can be read.
        assertTrue(phone.until(() -> list.findViewHolderForAdapterPosition(2) != null, 5000));
        // Newest first, each with its last message.
        assertTrue(text(list.findViewHolderForAdapterPosition(0).itemView).contains("Note 50"));
        assertTrue(text(list.findViewHolderForAdapterPosition(1).itemView).contains("Thanks Carol"));
        assertTrue(text(list.findViewHolderForAdapterPosition(2).itemView).contains("Your order has shipped"));

        // Before the conversation is opened, the server records it as unread.
        assertEquals("unread", lastStatus());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first page holds exactly fifty messages.
        assertTrue(phone.until(() -> ChatAndSMSDetailsFragment.instance != null && ChatAndSMSDetailsFragment.instance.messageAdapter != null
                && ChatAndSMSDetailsFragment.instance.messageAdapter.messages.size() == 50, 10000));
        // Opened, it is read on the server too.
        assertTrue(phone.until(() -> "read".equals(lastStatus()), 10000));
        RecyclerView messages = ChatAndSMSDetailsFragment.messageList;
        assertTrue(phone.until(() -> phone.screen().contains("Note 50"), 5000));
        // Each drag pulls the list toward older messages. The loop ends once the server has logged
        // a second read call, the older-page request, or after 40 drags.
        for (int drag = 0; drag < 40 && phone.server.calls("message", "read").size() < 2; drag++) {
            drag(messages, 600);
            phone.settle(100);
        }
        // 53 is the first page of 50 plus three older messages.
        assertTrue(phone.until(() -> ChatAndSMSDetailsFragment.instance.messageAdapter.messages.size() == 53, 10000));
        // The older-page request starts at 50, just past the messages already loaded.
        assertEquals("50", phone.server.calls("message", "read").get(1).get("start"));
        // Index 0 holds the oldest message loaded.
        assertEquals("Lunch tomorrow?", ChatAndSMSDetailsFragment.instance.messageAdapter.messages.get(0).text);

        // The photo's push: its notification's bubble opens the same conversation in the bubble screen.
        Shadows.shadowOf(phone.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The post's JSON response carries the photo's id, which is used to read the stored
        // message back.
        JsonObject pushed = phone.server.store.read("message", Map.of("id", JsonParser.parseString(photo).getAsJsonObject().get("id").getAsString())).get(0);
        // An explicit component sends the intent straight to the messaging service, under the push
        // receive action.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(phone.app, MyFirebaseMessagingService.class);
        for (String field : pushed.keySet()) {
            // Each field of the stored message becomes a string extra.
            push.putExtra(field, Store.text(pushed, field));
        }
        phone.app.startService(push);
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(phone.until(() -> bubble(notifications) != null, 10000));
        // Sending the PendingIntent acts as a tap on the bubble.
        bubble(notifications).send();
        assertTrue(phone.until(() -> phone.current instanceof ChatAndSmsDetailsBubbleActivity && phone.screen().contains("Note 50"), 10000));
        // The bubble activity's static session id must be Bob's conversation.
        assertEquals(BOB, ChatAndSmsDetailsBubbleActivity.sessionId);
    }

    /**
     * Reads 1001's session row for Bob's conversation from the server store and returns its
     * last_status.
     */
    private String lastStatus() {
        return Store.text(phone.server.store.read("messagesession", Map.of("user", "1001", "session_id", BOB)).get(0), "last_status");
    }

    /**
     * Returns the intent of the first posted notification that has bubble metadata, or null so the
     * caller keeps polling.
     */
    private static PendingIntent bubble(NotificationManager notifications) {
        for (Notification notification : Shadows.shadowOf(notifications).getAllNotifications()) {
            if (notification.getBubbleMetadata() != null) {
                return notification.getBubbleMetadata().getIntent();
            }
        }
        return null;
    }

    // A finger drawn down the list, which scrolls it up towards older messages.
    private void drag(View view, int distance) {
        // All events share one down time, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 50, 0));
        // Ten moves 10 ms apart. For distance 600, y runs 110, 170 … 650, down the view's
        // horizontal centre.
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, 50 + distance * step / 10f, 0));
        }
        // The lift comes at the end point, 200 ms after the touch.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, 50 + distance, 0));
    }

    /**
     * Joins the text of visible TextViews depth-first, each followed by a space. Hidden children
     * and everything under them are skipped, and other views give "".
     */
    private static String text(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (((android.view.ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    texts.append(text(((android.view.ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts.toString();
    }
}
