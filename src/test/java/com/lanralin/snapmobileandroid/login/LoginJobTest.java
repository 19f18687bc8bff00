/*
 * Walks through password login from a licensed, signed-out app. A first, wrong password must raise
 * an alert with the app's failure string while staying on the login activity. After the alert is
 * dismissed, the right password must reach the main activity, and the server's subscriber,
 * uiconfig and device reads must each be made as that login. The test then checks that two
 * preference files hold no password, that the main tab bar has six tabs, and that the web page's
 * token request carries Basic credentials built from the saved login.
 */
package com.lanralin.snapmobileandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import server.NsApiServer;
import server.Phone;
import server.Store;

/**
 * Password login behind the licence: a wrong password shows the app's error on the login
 * screen; the right one goes through token, subscriber, ui config and device to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    /**
     * Fills both fields and presses the password button; both attempts use the same ids.
     */
    private void signIn(String username, String password) {
        ((EditText) phone.current.findViewById(R.id.login_username)).setText(username);
        ((EditText) phone.current.findViewById(R.id.login_password)).setText(password);
        phone.current.findViewById(R.id.login_password_button).performClick();
    }

    @Test
    public void passwordLoginReachesTheMainScreenAfterAWrongPassword() throws Exception {
        phone = new Phone().licensed().launch();
        // The SSO button's text is the sign that the login form has loaded.
        assertTrue(phone.until(() -> phone.current instanceof LoginActivity && phone.screen().contains("Sign in with Office 365"), 10000));

        signIn("1001@example.test", "wrong-pass");
        // The error dialog appears asynchronously; getLatestDialog stays null until some dialog
        // has been shown.
        assertTrue(phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(phone.app.getString(R.string.login_failed_message), ((android.widget.TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertTrue(phone.current instanceof LoginActivity);
        // Dismissing the alert leaves the form ready for the second attempt.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        signIn("1001@example.test", "alice-pass");
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        // calls returns the requests the server recorded for an object and action. The last read
        // of each object is checked, so only the most recent request must carry the login.
        for (String object : new String[] {"subscriber", "uiconfig", "device"}) {
            List<NsApiServer.Call> reads = phone.server.calls(object, "read");
            // Store.text takes the login field from the user record attached to that request.
            assertEquals("1001@example.test", Store.text(reads.get(reads.size() - 1).user, "login"));
        }
        // The password is not kept in plain preferences.
        assertNull(phone.app.getSharedPreferences(phone.app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("last_used_password", null));
        // Two preference files are checked: the app's configured file under last_used_password,
        // and the one named LanraLinApp under password.
        assertNull(phone.app.getSharedPreferences("LanraLinApp", Context.MODE_PRIVATE).getString("password", null));
        // The ui config's tabs: queues, contacts, voicemail, chat, history and the dialer; no video.
        assertTrue(phone.until(() -> ((TabLayout) phone.current.findViewById(R.id.tab_layout)).getTabCount() == 6, 5000));
        // The web page's JWT request still carries the saved login.
        phone.current.findViewById(R.id.menu_iframe).performClick();
        // Opening the page from the menu triggers the token request, which arrives asynchronously.
        assertTrue(phone.until(() -> !phone.server.calls("oauth2", "acmeJs").isEmpty(), 10000));
        assertEquals("Basic " + Base64.getEncoder().encodeToString("1001@example.test:alice-pass".getBytes(StandardCharsets.UTF_8)),
                phone.server.calls("oauth2", "acmeJs").get(0).get("authorization"));
    }
}
