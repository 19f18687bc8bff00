package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.badge.BadgeDrawable;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;

import server.Phone;

/**
 * Incoming calls on the SIP account while the app is in front: each shows the incoming
 * screen; the first is declined there, the callers of the next two hang up first, which closes the
 * screen and counts two missed calls on the history tab, and the last is answered, which opens the
 * in-call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    private Call ringIn() {
        Call call = Calling.core().receiveIncomingCall("sip:1002@example.test");
        // The declined call's screen can still be current while finishing, so a new ring waits for
        // a live screen.
        assertTrue(phone.until(() -> phone.current instanceof CallIncomingActivity && !phone.current.isFinishing() && phone.screen().contains("1002"), 10000));
        return call;
    }

    private static int missedBadge() {
        // Position 2 maps through tabForPosition to the history tab; no badge counts as zero.
        BadgeDrawable badge = TabFragment.tabLayout.getTabAt(TabFragment.tabForPosition(2)).getBadge();
        return badge == null ? 0 : badge.getNumber();
    }

    @Test
    public void incomingCallsAreDeclinedMissedAndAnsweredOnTheIncomingScreen() throws Exception {
        phone = Calling.start();
        Call declined = ringIn();
        Activity incoming = phone.current;
        incoming.findViewById(R.id.fab_decline).performClick();
        assertTrue(phone.until(() -> Calling.core().getCallsNb() == 0, 10000));
        assertEquals(Call.Status.Declined, declined.getCallLog().getStatus());
        // Declining closes the incoming screen.
        assertTrue(incoming.isFinishing());

        Call missed = ringIn();
        Activity ringing = phone.current;
        // The user leaves the ringing screen for a moment and comes back to it
        phone.home().reopen();
        // The caller hangs up before anyone answers.
        missed.terminateRemotely();
        // Destroyed, not just finishing, so the screen is fully gone before the next ring.
        assertTrue(phone.until(ringing::isDestroyed, 10000));
        assertEquals(Call.Status.Missed, missed.getCallLog().getStatus());
        // The main screen under it shows again
        phone.reopen();
        // A second missed call: the history tab's badge counts both
        ringIn().terminateRemotely();
        // Both missed calls are counted; the declined one is not.
        assertTrue(phone.until(() -> missedBadge() == 2, 10000));

        Call answered = ringIn();
        phone.current.findViewById(R.id.fab_accept).performClick();
        // Accepting opens the in-call screen once streams run.
        assertTrue(phone.until(() -> phone.current instanceof CallActivity && answered.getState() == Call.State.StreamsRunning, 10000));
        assertTrue(phone.screen().contains("1002"));
    }
}
