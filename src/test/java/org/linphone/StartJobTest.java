/*
 * The two tests start from opposite states: a bare Phone with no session, and one built with
 * signedIn. The first test works through the login form and the licence dialog. It uses
 * ShadowDialog to reach the latest dialog and the portal's asked list to tell a new request apart
 * from a screen left over from the first. The second test reads back what the server received, the
 * Linphone core's default account and the resource id of the registration indicator's drawable.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.activity.listeners.CallManager;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.RegistrationState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Phone;
import server.Store;

/**
 * The start: without a session the login screen, where Sign in meets the licence refusal;
 * with a saved session the main screen, with the session's tokens in use and its SIP account
 * registered.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void withoutSessionSignInMeetsTheLicenceRefusal() throws Exception {
        // Unlike the other tests, neither licensed() nor signedIn() is chained here.
        phone = new Phone().launch();
        assertTrue(phone.until(() -> phone.current instanceof LoginActivity, 10000));
        ((EditText) phone.current.findViewById(R.id.login_username)).setText("1001@example.test");
        ((EditText) phone.current.findViewById(R.id.login_password)).setText("alice-pass");
        phone.current.findViewById(R.id.login_password_button).performClick();
        assertTrue(phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog lets sign-in go on to the portal, and the refusal shows up as the
        // server-config error text.
        assertTrue(phone.until(() -> phone.screen().contains(phone.app.getString(R.string.login_server_config_error)), 10000));
        assertTrue(phone.current instanceof LoginActivity);

        // A second Sign in, still without the licence's client, asks the portal again: refused again.
        int asked = phone.server.portal.asked.size();
        // Three seconds of main-looper time clear the error text, so the second refusal's text can
        // be told apart from the first.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(phone.screen().contains(phone.app.getString(R.string.login_server_config_error)));
        ((EditText) phone.current.findViewById(R.id.login_username)).setText("1004@example.test");
        ((EditText) phone.current.findViewById(R.id.login_password)).setText("dave-pass");
        phone.current.findViewById(R.id.login_password_button).performClick();
        // Both a new portal request and the error are required, so showing the first answer again
        // without asking fails.
        assertTrue(phone.until(() -> phone.server.portal.asked.size() > asked
                && phone.screen().contains(phone.app.getString(R.string.login_server_config_error)), 10000));
    }

    @Test
    public void savedSessionStartsOnTheMainScreenRegistered() throws Exception {
        phone = new Phone().signedIn("1004@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && phone.screen().contains("Support"), 20000));
        // The first subscriber read the server recorded was made with 1004's login.
        assertEquals("1004@example.test", Store.text(phone.server.calls("subscriber", "read").get(0).user, "login"));
        // Registration is awaited separately because it may finish after the main screen shows.
        assertTrue(phone.until(() -> CallManager.getCore().getDefaultAccount().getState() == RegistrationState.Ok, 5000));
        // The SIP identity's username is expected to be 1004m, which differs from the login's
        // 1004.
        assertEquals("1004m", CallManager.getCore().getDefaultAccount().getParams().getIdentityAddress().getUsername());
        ImageView status = phone.current.findViewById(R.id.registration_indicator);
        // getCreatedFromResId compares the drawable's source resource, since Drawable instances
        // cannot be compared for equality.
        assertEquals(R.drawable.ic_registration_ok, Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());
    }
}
