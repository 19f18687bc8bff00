/*
 * Checks the missed-call notification and the pending-call bookkeeping under Robolectric. The
 * first test posts missed calls through CallNotificationUtility and reads each posted
 * notification's text back from the shadow NotificationManager, keyed by the caller name's hash
 * code. The second test fills the two static maps on MyConnection directly and checks that
 * cancelling every call notification empties both. The maps are static, so their contents outlive
 * a single call into the utility.
 */
package com.lanralin.snapmobileandroid.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lanralin.snapmobileandroid.objects.MyConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallNotificationUtilityTest {

    /**
     * Looks the notification up under callerName.hashCode(), the id the test expects the utility
     * to post a caller's missed calls under. String.valueOf turns the CharSequence text into a
     * String so it can be compared with assertEquals.
     */
    private static String missedCallText(Application app, String callerName) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(callerName.hashCode());
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void missedCallsFromOneCallerAreCountedOncePerCallId() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before any call so that the notification can be posted and
        // read back.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CallNotificationUtility.showMissedCallNotification(app, "Missed call", "Ann Lee", "201", "call-1");
        assertEquals("Ann Lee", missedCallText(app, "Ann Lee"));
        // The same call reported again changes nothing; a second call raises the count
        CallNotificationUtility.showMissedCallNotification(app, "Missed call", "Ann Lee", "201", "call-1");
        assertEquals("Ann Lee", missedCallText(app, "Ann Lee"));
        CallNotificationUtility.showMissedCallNotification(app, "Missed call", "Ann Lee", "201", "call-2");
        // The expected text is the caller name followed by the count of distinct call ids in
        // brackets, and the count appears only once it passes one.
        assertEquals("Ann Lee (2)", missedCallText(app, "Ann Lee"));
    }

    @Test
    public void cancellingEveryCallNotificationEmptiesThePendingCalls() {
        Application app = RuntimeEnvironment.getApplication();
        // Each map gets one entry, with keys and values in opposite roles: pendingCallIds maps a
        // number to a call id, while olderPendingCallIds maps a call id to a number.
        MyConnection.pendingCallIds.put("5551001", "call-3");
        MyConnection.olderPendingCallIds.put("call-4", "5551002");
        // This is expected to be true while either map holds an entry, and false once
        // cancelAllCallNotifications has emptied them.
        assertTrue(CallNotificationUtility.hasPendingCallNotifications());
        CallNotificationUtility.cancelAllCallNotifications(app);
        assertTrue(MyConnection.pendingCallIds.isEmpty() && MyConnection.olderPendingCallIds.isEmpty());
        assertEquals(false, CallNotificationUtility.hasPendingCallNotifications());
    }
}
