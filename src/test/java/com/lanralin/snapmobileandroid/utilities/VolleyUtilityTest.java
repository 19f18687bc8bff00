/*
 * Covers VolleyUtility from URL checking to a full round trip. isValidUrl must accept only an
 * absolute URL with a real host. handleTokenResponse writes the access and refresh tokens into
 * ApiClient's static fields, except when the scope is mfa_required. The last test starts a local
 * NsApiServer, sends a uiconfig read through sendGsonRequest and pumps the main looper until a
 * callback fills the answer.
 */
package com.lanralin.snapmobileandroid.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.api.ApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import server.NsApiServer;

@RunWith(RobolectricTestRunner.class)
public class VolleyUtilityTest {

    @Test
    public void requestsGoOnlyToACompleteServerUrl() {
        assertTrue(VolleyUtility.isValidUrl("https://api.example.test/ns-api/"));
        assertFalse(VolleyUtility.isValidUrl("oauth2/token/"));
        assertFalse(VolleyUtility.isValidUrl("/ns-api/"));
        // A host spelled as the text null is rejected in the same way as a missing host.
        assertFalse(VolleyUtility.isValidUrl("https://null/ns-api/"));
        assertFalse(VolleyUtility.isValidUrl(null));
    }

    @Test
    public void tokenResponseReplacesTheTokensInUse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeding accessToken with "old" makes the assertion show that the value was replaced, not
        // merely set from null.
        ApiClient.accessToken = "old";
        VolleyUtility.handleTokenResponse(context, new JSONObject("{\"scope\":\"user\",\"access_token\":\"a1\",\"refresh_token\":\"r1\"}"), false);
        assertEquals("a1", ApiClient.accessToken);
        assertEquals("r1", ApiClient.refreshToken);
    }

    @Test
    public void mfaChallengeLeavesTheTokensAlone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Cleared first so that the null check proves the mfa_required response wrote nothing,
        // even though that response carries the tokens a2 and r2.
        ApiClient.accessToken = null;
        VolleyUtility.handleTokenResponse(context, new JSONObject("{\"scope\":\"mfa_required\",\"access_token\":\"a2\",\"refresh_token\":\"r2\"}"), false);
        assertNull(ApiClient.accessToken);
    }

    @Test
    public void requestReachesTheServerAndItsAnswerComesBackToTheCallback() throws Exception {
        NsApiServer server = NsApiServer.start();
        try {
            AtomicReference<String> answer = new AtomicReference<>();
            HashMap<String, String> params = new HashMap<>();
            params.put("object", "uiconfig");
            params.put("action", "read");
            params.put("config_name", "PORTAL_SOCKET_HOSTNAME");
            // The success callback stores the body and the error callback stores "error " plus the
            // error, so either one ends the wait below; the third callback does nothing.
            VolleyUtility.sendGsonRequest(RuntimeEnvironment.getApplication(), server.url("/ns-api/"), params,
                    (code, data, body) -> answer.set(body), (error, code, data) -> answer.set("error " + error), (response, code) -> { });
            // Robolectric's main looper runs posted work only when it is idled. The loop therefore
            // idles it every 20 ms until an answer arrives or 10 seconds pass.
            long end = System.currentTimeMillis() + 10000;
            while (answer.get() == null && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1, server.calls("uiconfig", "read").size());
            // Passing the answer as the assertion message shows the body on failure. The body must
            // contain the realtime host that the server serves for PORTAL_SOCKET_HOSTNAME.
            assertTrue(answer.get(), answer.get().contains(server.realtime.host()));
        } finally {
            // Runs in finally so that a failed assertion still shuts the server down.
            server.stop();
        }
    }
}
