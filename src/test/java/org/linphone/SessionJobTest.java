/*
 * A Firebase messaging token is set as a system property before launch and cleared in @After, so
 * the app's push registration can be found in the server's push table by that token. The test
 * expires every token on the server and then saves a contact, which forces a refresh. It compares
 * ApiClient.accessToken before and after, and against the secure preferences read through
 * CallIdMapper. It then signs out and signs a second user in on the same phone.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.api.ApiClient;
import app.callhistory.UserSession;
import app.util.CallIdMapper;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.Phone;
import server.Store;

/**
 * With the access token expired, a contact saved on the main screen meets the 401, the
 * tokens are refreshed and the save goes through; signing out removes the push registration,
 * clears the saved tokens and returns to the login screen, where another user signs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {
    private Phone phone;

    @After
    public void close() {
        // The property is cleared before the phone is closed so it cannot carry into later tests
        // in the same JVM.
        System.clearProperty("firebase.messaging.token");
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndSignOutEndsTheSession() throws Exception {
        System.setProperty("firebase.messaging.token", "fcm-token-1001");
        phone = new Phone().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        // Waiting for the push record ensures the sign-out check later starts from a registered
        // device.
        assertTrue(phone.until(() -> !phone.server.store.read("push", Map.of("device_token", "fcm-token-1001")).isEmpty(), 10000));
        // The old token is kept to prove the refresh produced a different one.
        String expired = ApiClient.accessToken;

        // From here every token the server issued fails, so the contact save below meets the 401.
        phone.server.tokens.expireAll();
        phone.current.findViewById(R.id.btn_add_contact).performClick();
        assertTrue(phone.until(() -> phone.current.findViewById(R.id.contact_name_field) != null, 5000));
        ((EditText) phone.current.findViewById(R.id.contact_name_field)).setText("Erin Evans");
        ((Toolbar) phone.current.findViewById(R.id.toolbar_main)).getMenu().performIdentifierAction(R.id.add_contact_save, 0);
        // The 20 s allowance covers the 401, the refresh and the retried save.
        assertTrue(phone.until(() -> !phone.server.store.read("contact", Map.of("first_name", "Erin")).isEmpty(), 20000));
        assertEquals("1001", Store.text(phone.server.store.read("contact", Map.of("first_name", "Erin")).get(0), "user"));
        assertNotEquals(expired, ApiClient.accessToken);
        // The new token must also be the one saved in secure preferences, not only the one held in
        // memory.
        assertEquals(ApiClient.accessToken, CallIdMapper.getString(CallIdMapper.getSecurePreferences(phone.app), "accesstoken", null));

        phone.current.findViewById(R.id.menu_logout).performClick();
        assertTrue(phone.until(() -> phone.current instanceof LoginActivity, 20000));
        assertTrue(phone.server.store.read("push", Map.of("device_token", "fcm-token-1001")).isEmpty());
        // Passing null as the default means an absent refresh token satisfies the check.
        assertNull(CallIdMapper.getString(CallIdMapper.getSecurePreferences(phone.app), "refreshtoken", null));

        // Another user signs in on the same phone and reaches the main screen.
        ((EditText) phone.current.findViewById(R.id.login_username)).setText("1004@example.test");
        ((EditText) phone.current.findViewById(R.id.login_password)).setText("dave-pass");
        phone.current.findViewById(R.id.login_password_button).performClick();
        // The 30 s allowance covers the whole sign-in, and the text check requires the screen to
        // show loaded data rather than just open.
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && phone.screen().contains("Alice Adams"), 30000));
        // The session must now belong to 1004 and not to the signed-out 1001.
        assertEquals("1004", UserSession.getSubscriberUser());
    }
}
