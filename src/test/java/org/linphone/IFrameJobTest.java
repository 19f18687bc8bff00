/*
 * Opens the web page entry from the main screen and checks the address the web view loads. The
 * address must start with the server's portal path followed by a jwt parameter. The token is split
 * into its three parts and the payload is decoded to read its subject. The refresh token the app
 * sent to the oauth2 acmeJs call must equal the one kept in the secure preferences.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import app.util.CallIdMapper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import server.Phone;
import server.Store;

/**
 * The web page the ui config names: it loads its address with the JWT that the server
 * gives for the session's refresh token (oauth2/acmeJs/).
 */
@RunWith(RobolectricTestRunner.class)
public class IFrameJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void webPageLoadsWithTheSessionsJwt() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        TextView entry = phone.current.findViewById(R.id.menu_iframe);
        assertEquals("Portal", entry.getText().toString());
        entry.performClick();
        Dialog sheet = Sheets.open(phone, "iframe_fragment");
        WebView web = sheet.findViewById(R.id.iframe_webview);
        // The page loads after the token request returns, so the web view is polled for its last
        // loaded address.
        assertTrue(phone.until(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, 10000));

        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        String prefix = phone.server.url("/portal/?jwt=");
        assertTrue(url, url.startsWith(prefix));
        // A JWT is three base64url parts joined by dots: header, payload and signature.
        String[] jwt = url.substring(prefix.length()).split("\\.");
        assertEquals(3, jwt.length);
        // Java's URL decoder accepts the unpadded base64url that JWT parts use.
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("1001@example.test", Store.text(claims, "sub"));
        // The stored refresh token is read back through the same secure preferences the app
        // writes.
        assertEquals(CallIdMapper.getString(CallIdMapper.getSecurePreferences(phone.app), "refreshtoken", null),
                phone.server.calls("oauth2", "acmeJs").get(0).get("refresh_token"));
    }
}
