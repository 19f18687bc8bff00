/*
 * Each scenario starts a fresh phone from Calling.start and keeps it in the phone field, so the
 * @After method can close it even when an assertion fails partway through. The call test works
 * through the dialer and then checks the Linphone Call from Calling.lastCall against whichever
 * activity is current. Where the app acts on a timer, the test advances the main looper by hand.
 * Two private helpers read state back: placed scans the history fragment's adapter list, and
 * inCallNotificationShown scans the shadow notification manager for a notification with the call
 * title.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import app.callhistory.CallHistoryItem;
import app.calllog.CallHistoryFragment;

import com.lanralin.snapmobileandroid.R;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.call.CallActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import server.Phone;

/**
 * Placing a call: a number typed on the dialer sheet rings at the server's domain on the
 * outgoing screen, and once the far end answers the in-call screen shows, with the in-call
 * notification; after the hang-up the screen and its notification are gone, no call screen opens
 * again and the history tab lists the call. An empty number places nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceCallJobTest {
    private Phone phone;

    @After
    public void close() {
        // phone is still null if Calling.start threw, so this check keeps a second error from
        // piling onto the first.
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void typedNumberRingsThenTheAnsweredCallShowsInCall() throws Exception {
        phone = Calling.start();
        // The permission is granted before dialing because the test later asserts on the in-call
        // notification.
        Shadows.shadowOf(phone.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Calling.dialer(phone, "2125550143").callButton.performClick();
        // The screen shows the number formatted as (212) 555-0143, while the SIP address checked
        // below keeps the raw digits.
        assertTrue(phone.until(() -> phone.current instanceof CallOutgoingActivity && phone.screen().contains("(212) 555-0143"), 10000));
        Activity outgoing = phone.current;
        Call call = Calling.lastCall();
        assertEquals("sip:2125550143@example.test", call.getRemoteAddress().asStringUriOnly());
        assertTrue(phone.until(() -> call.getState() == Call.State.OutgoingRinging, 10000));
        // After ringing starts, a short settle lets assertSame confirm by identity that no second
        // outgoing activity replaced the first.
        phone.settle(300);
        assertSame("one outgoing screen", outgoing, phone.current);

        call.answerRemotely();
        assertTrue(phone.until(() -> phone.current instanceof CallActivity && phone.screen().contains("2125550143"), 10000));
        Activity inCall = phone.current;
        // A second later the call is checked again, which shows the in-call notification
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(inCallNotificationShown());
        phone.settle(200);
        assertEquals(Call.State.StreamsRunning, call.getState());

        inCall.findViewById(R.id.call_hang_up).performClick();
        // The end of the call is judged by the core's call count reaching zero rather than by a
        // call state.
        assertTrue(phone.until(() -> Calling.core().getCallsNb() == 0, 10000));
        phone.settle(500);
        assertTrue(inCall.isDestroyed());
        // The main activity being current shows the app went back to it rather than opening a call
        // screen again.
        assertTrue("no call screen opens for the ended call", phone.current instanceof LinphoneActivity);
        assertFalse(inCallNotificationShown());

        // The history tab lists the call as placed once it shows
        TabFragment.tabLayout.getTabAt(TabFragment.smsTab).select();
        // visibleInstance is checked for null before use because it may not be set yet when
        // polling begins.
        assertTrue(phone.until(() -> CallHistoryFragment.visibleInstance != null && placed(CallHistoryFragment.visibleInstance, "2125550143"), 10000));
    }

    private static boolean placed(CallHistoryFragment history, String number) {
        for (Object item : history.allAdapter.getCurrentList()) {
            // An item must match both the number and a callType of 1. Items are cast from Object,
            // so a list holding another type would throw ClassCastException.
            if (number.equals(((CallHistoryItem) item).number) && ((CallHistoryItem) item).callType == 1) {
                return true;
            }
        }
        return false;
    }

    private boolean inCallNotificationShown() {
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : Shadows.shadowOf(notifications).getAllNotifications()) {
            // Notifications are matched only by EXTRA_TITLE against call_notification_title, so
            // any notification with that title counts, whatever its id.
            if (phone.app.getString(R.string.call_notification_title).equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void emptyNumberPlacesNoCall() throws Exception {
        phone = Calling.start();
        DialerBottomSheetFragment sheet = Calling.dialer(phone, "");
        sheet.callButton.performClick();
        // An empty number gives nothing to wait for, so a fixed 500 ms settle leaves time for a
        // call to appear before the zero count is checked.
        phone.settle(500);
        assertEquals(0, Calling.core().getCallsNb());
        assertTrue(phone.current instanceof LinphoneActivity);
    }
}
