package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.Phone;

/**
 * The call push: while the app is in the background it shows the incoming-call
 * notification, whose Decline action (RejectCallReceiver) ends the call that followed the push
 * and takes the notification away.
 */
@RunWith(RobolectricTestRunner.class)
public class CallPushJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void callPushInTheBackgroundShowsTheNotificationWhoseDeclineEndsTheCall() throws Exception {
        phone = Calling.start();
        // Without this permission the notification would not be posted, and the wait below would
        // time out.
        Shadows.shadowOf(phone.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The app must be in the background for the push to show the notification.
        phone.home();
        // The intent names the messaging service class, so the push data arrives as its extras
        // just as a real message would.
        phone.app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(phone.app, MyFirebaseMessagingService.class)
                .putExtra("alert", "call").putExtra("phonenumber", "1002").putExtra("callername", "Bob Brown").putExtra("callId", "call-7"));
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(phone.until(() -> incomingNotification(notifications) != null, 10000));
        assertTrue(incomingNotification(notifications).extras.getString(Notification.EXTRA_TEXT).contains("Bob Brown (1002)"));
        // The call itself reaches the SIP account after its push
        Call call = Calling.core().receiveIncomingCall("sip:1002@example.test");
        // The settle gives the incoming call time to reach the notification before Decline is
        // pressed.
        phone.settle(300);

        // The Decline action is the second of the two; its title is checked next.
        Notification.Action decline = incomingNotification(notifications).actions[1];
        assertEquals(phone.app.getString(R.string.notification_reject_button_title), decline.title.toString());
        decline.actionIntent.send();
        assertTrue(phone.until(() -> Calling.core().getCallsNb() == 0, 10000));
        assertEquals(Call.Status.Declined, call.getCallLog().getStatus());
        // The notification goes with the call (the call's own announcement kept the push's call id).
        assertTrue(phone.until(() -> incomingNotification(notifications) == null, 5000));
    }

    private static Notification incomingNotification(NotificationManager notifications) {
        for (Notification notification : Shadows.shadowOf(notifications).getAllNotifications()) {
            // Only a call-category notification with exactly two actions counts as the
            // incoming-call notification.
            if (Notification.CATEGORY_CALL.equals(notification.category) && notification.actions != null && notification.actions.length == 2) {
                return notification;
            }
        }
        return null;
    }
}
