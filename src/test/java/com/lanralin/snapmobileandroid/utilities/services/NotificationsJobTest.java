package com.lanralin.snapmobileandroid.utilities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanralin.snapmobileandroid.fragments.tabs.OtherUser;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import server.Phone;
import server.Store;

/**
 * Notifications: a chat push (through the FCM stand-in) shows its notification with an
 * inline reply; the reply typed there goes to the server, and the conversation is marked read; a tap
 * on the notification opens the conversation on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {
    /**
     * Session ids of Bob's and Carol's conversations; the reply must land in Bob's.
     */
    private static final String BOB = "69ca51bd2bd5dc09559b86886e5f5286";
    private static final String CAROL = "3f1e8a7c0b9d4e62a5c7d8e9f0a1b2c3";
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void pushShowsNotificationAndInlineReplyIsSent() throws Exception {
        // Signed in before launch, so the messages below are posted while the app is not running.
        phone = new Phone().signedIn("1001@example.test");
        // The user allowed notifications when the system asked.
        Shadows.shadowOf(phone.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Bob writes while the phone is away; the push of it arrives once the app runs again.
        String sent = new OtherUser(phone, "1002@example.test").post("object=message&action=create&domain=example.test&user=1002"
                + "&type=chat&destination=1001&session_id=" + BOB + "&message=Are+you+coming%3F");
        // Read back from the store, so the push carries the same fields the server stored.
        JsonObject message = phone.server.store.read("message", Map.of("id", JsonParser.parseString(sent).getAsJsonObject().get("id").getAsString())).get(0);
        // Carol writes after him, in a conversation of her own.
        String fromCarol = new OtherUser(phone, "1003@example.test").post("object=message&action=create&domain=example.test&user=1003"
                + "&type=chat&destination=1001&session_id=" + CAROL + "&message=Lunch%3F");
        JsonObject carols = phone.server.store.read("message", Map.of("id", JsonParser.parseString(fromCarol).getAsJsonObject().get("id").getAsString())).get(0);
        phone.launch();
        // Pushes are sent only once the main screen is up and the realtime subscription exists.
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && !phone.server.realtime.subscriptions.isEmpty(), 20000));

        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Bob's push first, then Carol's; each waits for its notification before the next is sent.
        for (JsonObject each : List.of(message, carols)) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(phone.app, MyFirebaseMessagingService.class);
            for (String field : each.keySet()) {
                // Every stored field becomes a string extra, as a data push carries them.
                push.putExtra(field, Store.text(each, field));
            }
            phone.app.startService(push);
            assertTrue(phone.until(() -> shown(notifications, Store.text(each, "text")) != null, 10000));
        }
        // The user answers Bob's notification, the older of the two.
        Notification notification = shown(notifications, "Are you coming?");
        Notification.Action reply = null;
        for (Notification.Action action : notification.actions) {
            // Keeps the last action that takes typed input; that is the reply.
            reply = action.getRemoteInputs() != null ? action : reply;
        }
        assertNotNull(reply);

        // The reply typed into the notification, handed to the app as the system does.
        Intent typed = new Intent();
        Bundle answer = new Bundle();
        // The typed text goes under the result key of the reply's first input.
        answer.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "On my way");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, answer);
        // Fires the reply with the typed text filled in, as the system would.
        reply.actionIntent.send(phone.app, 0, typed);
        assertTrue(phone.until(() -> !phone.server.store.read("message", Map.of("text", "On my way")).isEmpty(), 10000));
        JsonObject answered = phone.server.store.read("message", Map.of("text", "On my way")).get(0);
        // The reply goes to Bob's session, not to Carol's later one.
        assertEquals(BOB, Store.text(answered, "session_id"));
        assertEquals("1001@example.test", Store.text(answered, "from_uid"));
        // Replying also marks Bob's conversation for 1001 as read.
        assertTrue(phone.until(() -> "read".equals(Store.text(phone.server.store.read("messagesession", Map.of("user", "1001", "session_id", BOB)).get(0), "last_status")), 10000));

        // A tap on the notification opens its conversation on the one main screen.
        Activity main = phone.current;
        notification.contentIntent.send();
        assertTrue(phone.until(() -> ChatAndSMSDetailsFragment.instance != null && BOB.equals(ChatAndSMSDetailsFragment.chatId)
                && phone.screen().contains("On my way"), 10000));
        // The tap opens the conversation in the activity already running, not in a new one.
        assertSame(main, phone.current);
    }

    // The shown notification of a message with the given text: the one with a reply action.
    private static Notification shown(NotificationManager notifications, String text) {
        for (Notification notification : Shadows.shadowOf(notifications).getAllNotifications()) {
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                if (action.getRemoteInputs() != null && text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    return notification;
                }
            }
        }
        return null;
    }
}
