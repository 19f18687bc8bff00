/*
 * Robolectric's ShadowTelecomManager plays the system's part. The app's requests to add calls are
 * collected there, and the test answers each with allowIncomingCall or allowOutgoingCall to get
 * the Connection the app's service creates. Calls come from Calling.core. Each test then drives
 * the Connection's own callbacks or a headset broadcast, and watches both the Linphone Call and
 * the Connection state. The ringIn helper holds the shared setup for incoming calls and checks
 * that both sides are ringing before it returns.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telecom.Connection;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.MyConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.call.CallActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTelecomManager;

import server.Phone;

/**
 * The system's telephony: a placed call goes through the connection service
 * (MyConnectionService), whose connection turns active when the far end answers; a call rung in
 * is answered or rejected through its connection as the system does it; the headset button answers a
 * ringing call and hangs up the answered one.
 */
@RunWith(RobolectricTestRunner.class)
public class TelecomJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    private ShadowTelecomManager telecom() {
        // The shadow is fetched afresh on each call, so the lambdas passed to until read its
        // current lists.
        return Shadows.shadowOf(phone.app.getSystemService(TelecomManager.class));
    }

    /** A call rings in and the system takes it into the connection service. */
    private Connection ringIn() {
        Call call = Calling.core().receiveIncomingCall("sip:1002@example.test");
        // The app must report the call to the telecom manager before a connection can be requested
        // for it.
        assertTrue(phone.until(() -> !telecom().getAllIncomingCalls().isEmpty(), 10000));
        // allowIncomingCall has the shadow ask the app's connection service for the Connection,
        // which is then checked for type and state.
        Connection connection = telecom().allowIncomingCall(telecom().getLastIncomingCall());
        assertTrue(connection instanceof MyConnection);
        assertEquals(Connection.STATE_RINGING, connection.getState());
        assertEquals(Call.State.IncomingReceived, call.getState());
        return connection;
    }

    @Test
    public void placedCallGoesThroughTheConnectionService() throws Exception {
        phone = Calling.start();
        Calling.dialer(phone, "1002").callButton.performClick();
        assertTrue(phone.until(() -> phone.current instanceof CallOutgoingActivity && !telecom().getAllOutgoingCalls().isEmpty(), 10000));
        // No connection exists until the outgoing request is allowed, and the dialing state below
        // shows the service created one.
        Connection connection = telecom().allowOutgoingCall(telecom().getLastOutgoingCall());
        assertTrue(connection instanceof MyConnection);
        // The connection keeps the dialed digits without a SIP scheme or domain.
        assertEquals("1002", ((MyConnection) connection).address);
        assertEquals(Connection.STATE_DIALING, connection.getState());
        Call call = Calling.lastCall();
        call.answerRemotely();
        // The connection must reach the active state together with the in-call screen once the far
        // end answers.
        assertTrue(phone.until(() -> phone.current instanceof CallActivity && connection.getState() == Connection.STATE_ACTIVE, 10000));
        phone.current.findViewById(R.id.call_hang_up).performClick();
        assertTrue(phone.until(() -> connection.getState() == Connection.STATE_DISCONNECTED, 10000));
    }

    @Test
    public void callRungInIsAnsweredThroughItsConnection() throws Exception {
        phone = Calling.start();
        Connection connection = ringIn();
        // The test calls onAnswer directly, in place of the system doing it when the user accepts.
        connection.onAnswer();
        Call call = Calling.lastCall();
        assertTrue(phone.until(() -> phone.current instanceof CallActivity && call.getState() == Call.State.StreamsRunning, 10000));
        assertEquals(Connection.STATE_ACTIVE, connection.getState());
        phone.current.findViewById(R.id.call_hang_up).performClick();
        assertTrue(phone.until(() -> connection.getState() == Connection.STATE_DISCONNECTED, 10000));
    }

    @Test
    public void callRungInIsRejectedThroughItsConnection() throws Exception {
        phone = Calling.start();
        Connection connection = ringIn();
        Call call = Calling.lastCall();
        connection.onReject();
        assertTrue(phone.until(() -> Calling.core().getCallsNb() == 0, 10000));
        // A Declined status shows the rejection reached the Linphone call and not just the
        // connection.
        assertEquals(Call.Status.Declined, call.getCallLog().getStatus());
    }

    @Test
    public void secondCallRungInIsRejectedThroughItsConnectionAlone() throws Exception {
        phone = Calling.start();
        Connection first = ringIn();
        Call firstCall = Calling.lastCall();
        Call secondCall = Calling.core().receiveIncomingCall("sip:1003@example.test");
        // Both calls must be reported before one is allowed, so getLastIncomingCall picks the call
        // from 1003.
        assertTrue(phone.until(() -> telecom().getAllIncomingCalls().size() == 2, 10000));
        Connection second = telecom().allowIncomingCall(telecom().getLastIncomingCall());
        second.onReject();
        // One call must remain, and rejecting the second must leave the first ringing on both
        // sides.
        assertTrue(phone.until(() -> Calling.core().getCallsNb() == 1, 10000));
        assertEquals(Call.State.IncomingReceived, firstCall.getState());
        assertEquals(Connection.STATE_RINGING, first.getState());
        assertEquals(Call.Status.Declined, secondCall.getCallLog().getStatus());
        // The remaining call is rejected as well so the test ends with no calls.
        first.onReject();
        assertTrue(phone.until(() -> Calling.core().getCallsNb() == 0, 10000));
    }

    @Test
    public void headsetButtonAnswersThenHangsUp() throws Exception {
        phone = Calling.start();
        ringIn();
        Call call = Calling.lastCall();
        pressHeadsetButton();
        assertTrue(phone.until(() -> phone.current instanceof CallActivity && call.getState() == Call.State.StreamsRunning, 10000));
        pressHeadsetButton();
        assertTrue(phone.until(() -> Calling.core().getCallsNb() == 0, 10000));
        // Success, unlike the Declined of the rejected calls, shows the call was answered before
        // the second press ended it.
        assertEquals(Call.Status.Success, call.getCallLog().getStatus());
    }

    private void pressHeadsetButton() {
        // The intent carries an ACTION_DOWN key event for KEYCODE_HEADSETHOOK inside an
        // ACTION_MEDIA_BUTTON intent.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // The broadcast is sent ordered with no receiver permission, and the settle gives
        // receivers time to act before the caller checks state.
        phone.app.sendOrderedBroadcast(press, null);
        phone.settle(100);
    }
}
