/*
 * Each test dials 1002 and reaches an answered call through answeredCall. It then opens the
 * in-call screen's transfer dialog with transferTo, which types the target number and presses the
 * chosen button. Results are read from the Linphone calls: the referred address and the held
 * call's state, with the core's call count confirming that every call ends.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;

import com.lanralin.snapmobileandroid.R;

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
 * Transfers from the in-call screen: a blind transfer hands the call to the typed number;
 * an attended one first calls that number, and the second press of Transfer hands the held call
 * to it.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    /** Calls the number from the dialer; the far end answers. */
    private Call answeredCall(String number) {
        // The failure message lists the current activity and every call's address and state, so a
        // timeout shows what the app had instead.
        assertTrue(phone.current + " " + java.util.Arrays.toString(java.util.Arrays.stream(Calling.core().getCalls()).map(c -> c.getRemoteAddress().asStringUriOnly() + ":" + c.getState()).toArray()), phone.until(() -> phone.current instanceof CallOutgoingActivity && Calling.lastCall().getState() == Call.State.OutgoingRinging, 10000));
        Call call = Calling.lastCall();
        // The last call must be to the given number, so in the attended case the consult call is
        // picked rather than the held one.
        assertEquals("sip:" + number + "@example.test", call.getRemoteAddress().asStringUriOnly());
        call.answerRemotely();
        // isFinishing is ruled out so a screen that is closing is not taken for the new call's
        // screen.
        assertTrue(phone.until(() -> phone.current instanceof CallActivity && !phone.current.isFinishing() && call.getState() == Call.State.StreamsRunning, 10000));
        return call;
    }

    private void transferTo(String number, int button) {
        CallActivity screen = (CallActivity) phone.current;
        screen.findViewById(R.id.call_transfer).performClick();
        // The dialog is a field of CallActivity and is expected to be showing as soon as the click
        // returns.
        assertTrue(screen.transferDialog.isShowing());
        ((EditText) screen.transferDialog.findViewById(R.id.transfer_number)).setText(number);
        // button is an id inside the dialog, either transfer_blind or transfer_attended.
        screen.transferDialog.findViewById(button).performClick();
    }

    @Test
    public void blindTransferHandsTheCallToTheTypedNumber() throws Exception {
        phone = Calling.start();
        Calling.dialer(phone, "1002").callButton.performClick();
        Call call = answeredCall("1002");
        transferTo("1003", R.id.transfer_blind);
        // The transfer goes half a second after the call is taken off hold
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The blind transfer ends the local call, so the call count falls to zero.
        assertTrue(phone.until(() -> Calling.core().getCallsNb() == 0, 10000));
        // getReferTo holds the target address built from the typed digits.
        assertEquals("sip:1003@example.test", call.getReferTo());
    }

    @Test
    public void attendedTransferHandsTheHeldCallToTheConsultedNumber() throws Exception {
        phone = Calling.start();
        Calling.dialer(phone, "1002").callButton.performClick();
        Call held = answeredCall("1002");
        transferTo("1003", R.id.transfer_attended);
        Call consulted = answeredCall("1003");
        // Calling 1003 for the consultation put the first call on hold.
        assertEquals(Call.State.Paused, held.getState());
        // The second press of Transfer, on the consult call's screen, hands the held call over.
        phone.current.findViewById(R.id.call_transfer).performClick();
        // Released is the held call's final state once the transfer is done.
        assertTrue(phone.until(() -> held.getState() == Call.State.Released, 10000));
        assertEquals("sip:1003@example.test", held.getReferTo());
        // The consult call keeps running after the transfer, so it is hung up to end the test.
        assertEquals(Call.State.StreamsRunning, consulted.getState());
        phone.current.findViewById(R.id.call_hang_up).performClick();
        assertTrue(phone.until(() -> Calling.core().getCallsNb() == 0, 10000));
    }
}
