/*
 * Tests SSO sign-in, with static settings on PublicClientApplication controlling what the sign-in
 * does. First, a client creation error must show the app's sign-in error text. Then a token that
 * the server maps to two subscribers makes the app list both names. Picking a row and continuing
 * leads to the main screen, and the device read must be made as the chosen login.
 */
package com.lanralin.snapmobileandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.NsApiServer;
import server.Phone;
import server.Store;

/**
 * Office sign-in: the id token the sign-in returns names two subscribers, the user picks the
 * second one in the app's chooser and signs in as that subscriber.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobTest {
    private Phone phone;

    @After
    public void close() {
        // The static settings outlive the test, so the token is reset before phone is closed.
        PublicClientApplication.setSignedInAccessToken(null);
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void officeSignInWithTwoSubscribersSignsInAsTheChosenOne() throws Exception {
        phone = new Phone().licensed().launch();
        assertTrue(phone.until(() -> phone.screen().contains("Sign in with Office 365"), 10000));
        // A client that can't be created ends the attempt with the sign-in error.
        PublicClientApplication.setCreationError(new MsalException("no configuration"));
        phone.current.findViewById(R.id.login_sso_button).performClick();
        assertTrue(phone.until(() -> phone.screen().contains(phone.app.getString(R.string.office365_sign_in_error)), 10000));
        // Sets the token for the retry; the chooser must then show both subscribers' names.
        PublicClientApplication.setSignedInAccessToken("office-id-team");
        phone.current.findViewById(R.id.login_sso_button).performClick();
        assertTrue(phone.until(() -> phone.screen().contains("Dave Davis"), 10000));
        assertTrue(phone.screen().contains("Bob Brown"));

        RecyclerView others = phone.current.findViewById(R.id.recycler_view);
        ((RadioButton) others.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioButton)).performClick();
        phone.current.findViewById(R.id.continue_button).performClick();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        // The last device read shows which account the app finally signed in as.
        List<NsApiServer.Call> reads = phone.server.calls("device", "read");
        assertEquals("1004@example.test", Store.text(reads.get(reads.size() - 1).user, "login"));
    }
}
