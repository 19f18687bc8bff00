/*
 * Exercises both recovery forms and then a first password login. Each form swaps a fragment into
 * the login container, sends a request that the server stores as an email record, and returns to
 * the login fragment. The test checks each record's template, and that addresses containing a plus
 * sign arrive unchanged. The login must then end with exactly one echo-canceller calibration
 * result, Failed, seen through a listener registered on the Linphone core before the button is
 * pressed.
 */
package com.lanralin.snapmobileandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.activity.listeners.CallManager;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.EcCalibratorStatus;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.Phone;
import server.Store;

/**
 * Forgot username and forgot password request their mails from the server; the first login
 * then calibrates the echo canceller on the Linphone stand-in and goes on with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    /**
     * Tests the fragment now in the login container against the given class; isInstance is false
     * when the container is empty.
     */
    private boolean shows(Class<?> screen) {
        return screen.isInstance(((FragmentActivity) phone.current).getSupportFragmentManager().findFragmentById(R.id.login_fragment_container));
    }

    @Test
    public void recoveryMailsAreRequestedAndTheFirstLoginCalibrates() throws Exception {
        phone = new Phone().licensed().launch();
        assertTrue(phone.until(() -> phone.screen().contains("Forgot username?"), 10000));

        phone.current.findViewById(R.id.login_forgot_username).performClick();
        // The forgot-username form is a HostInputFragment, and its field is userEdit.
        assertTrue(phone.until(() -> shows(HostInputFragment.class), 5000));
        ((EditText) phone.current.findViewById(R.id.userEdit)).setText("alice+work@example.test");
        // Counted before sending, so the later check can tell a new uiconfig read from the earlier
        // ones.
        int configReads = phone.server.calls("uiconfig", "read").size();
        phone.current.findViewById(R.id.recovery_send_button).performClick();
        // One email record together with the login fragment being back marks the request as
        // finished.
        assertTrue(phone.until(() -> phone.server.store.records("email").size() == 1 && shows(LoginFragment.class), 10000));
        // The login form is back and reads the server's settings again.
        assertTrue(phone.until(() -> phone.server.calls("uiconfig", "read").size() > configReads, 10000));
        // Lets pending work run before the stored record is read.
        phone.settle(300);
        JsonObject usernameMail = phone.server.store.records("email").get(0);
        assertEquals("forgotten_username_email.php", Store.text(usernameMail, "template"));
        // A plus sign in the typed address reaches the server as typed.
        assertEquals("alice+work@example.test", Store.text(usernameMail, "recipient"));

        ((EditText) phone.current.findViewById(R.id.login_username)).setText("1001@example.test");
        phone.current.findViewById(R.id.login_forgot_password).performClick();
        assertTrue(phone.until(() -> shows(CredentialsFragment.class), 5000));
        // The forgot-password form starts with the username typed on the login form.
        assertEquals("1001@example.test", ((EditText) phone.current.findViewById(R.id.loginEdit)).getText().toString());
        ((EditText) phone.current.findViewById(R.id.loginEdit)).setText("1001+reset@example.test");
        phone.current.findViewById(R.id.recovery_send_button).performClick();
        // The count is 2 because the username mail stays in the store; index 1 is the new record.
        assertTrue(phone.until(() -> phone.server.store.records("email").size() == 2 && shows(LoginFragment.class), 10000));
        JsonObject passwordMail = phone.server.store.records("email").get(1);
        assertEquals("password_reset_email.php", Store.text(passwordMail, "template"));
        // The password mail stores the user under "username", not "recipient".
        assertEquals("1001+reset@example.test", Store.text(passwordMail, "username"));

        // The listener is added before login, so a calibration run during login is captured.
        List<EcCalibratorStatus> calibrations = new ArrayList<>();
        CallManager.getCore().addListener(new CoreListenerStub() {
            @Override
            public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delay) {
                calibrations.add(status);
            }
        });
        ((EditText) phone.current.findViewById(R.id.login_password)).setText("alice-pass");
        phone.current.findViewById(R.id.login_password_button).performClick();
        // The calibration result arrives during this login; the list must hold exactly one entry.
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        // The stand-in has no sound card to measure.
        assertEquals(List.of(EcCalibratorStatus.Failed), calibrations);
    }
}
