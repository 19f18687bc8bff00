/*
 * Checks Google sign-in from a licensed phone with no saved login. The test presses the Google
 * button, builds the account that the sign-in screen would return, and hands it straight to the
 * login fragment's onActivityResult. The main screen has to open, and the last device read must
 * run as subscriber 1001, which shows that the server mapped the account's id token to that login.
 * The account's expiration is set one hour after the current time.
 */
package com.lanralin.snapmobileandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lanralin.snapmobileandroid.R;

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
 * Google sign-in: the Google button, then the account that the device's sign-in screen
 * hands back, whose id token the server accepts for one subscriber.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void googleSignInSignsInAsTheAccountsSubscriber() throws Exception {
        // No signed-in user, so the launch ends on the login screen.
        phone = new Phone().licensed().launch();
        assertTrue(phone.until(() -> phone.screen().contains("Sign in with Google"), 10000));
        phone.current.findViewById(R.id.login_button).performClick();

        // What the sign-in screen returns for the chosen account.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"alice\",\"tokenId\":\"google-id-alice\",\"email\":\"alice@example.test\","
                + "\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600) + ",\"obfuscatedIdentifier\":\"alice\",\"grantedScopes\":[]}");
        // The account travels under the "googleSignInAccount" extra, as the sign-in result intent
        // carries it.
        Intent result = new Intent().putExtra("googleSignInAccount", account);
        Fragment login = ((FragmentActivity) phone.current).getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
        // Delivers the result to the fragment directly with request code 0, in place of the
        // sign-in screen finishing.
        login.onActivityResult(0, Activity.RESULT_OK, result);

        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        // The user on the latest device read shows which subscriber the session runs as.
        List<NsApiServer.Call> reads = phone.server.calls("device", "read");
        assertEquals("1001@example.test", Store.text(reads.get(reads.size() - 1).user, "login"));
    }
}
