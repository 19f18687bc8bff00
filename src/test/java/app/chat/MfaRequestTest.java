/*
 * Checks that an MfaRequest built from a TokenFragment's credentials and a passcode yields the
 * form parameters of an MFA token grant. Only getParams is read, and both callbacks are empty, so
 * nothing is sent.
 */
package app.chat;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MfaRequestTest {

    @Test
    public void passcodeIsSentAsAnMfaGrantForTheSignInVendor() {
        TokenFragment fragment = new TokenFragment();
        fragment.clientId = "app-client";
        fragment.clientSecret = "s3cret";
        fragment.accessToken = "sso-token";
        // With isGoogle false, the request is expected to name the other sign-in vendor in
        // mfa_vendor.
        fragment.isGoogle = false;

        Map params = new MfaRequest(fragment, "https://host.test/ns-api/oauth2/token/", response -> { }, error -> { }, "123456").getParams();

        assertEquals("mfa", params.get("grant_type"));
        assertEquals("123456", params.get("passcode"));
        assertEquals("office", params.get("mfa_vendor"));
        // The fragment's access token travels with the passcode so the server can tie the second
        // factor to the first sign-in.
        assertEquals("sso-token", params.get("access_token"));
        assertEquals("app-client", params.get("client_id"));
    }
}
