/*
 * Checks that AuthTokenRequest builds a password grant from the client id, client secret and
 * username saved in the app's preferences file.
 */
package com.lanralin.snapmobileandroid.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lanralin.snapmobileandroid.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenRequestTest {

    @Test
    public void passwordGrantIsBuiltFromTheSavedLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes the values synchronously, so they are in place before the request is
        // built.
        context.getSharedPreferences(context.getString(R.string.preference_file_key), 0).edit()
                .putString(context.getString(R.string.client_id), "app-client")
                .putString(context.getString(R.string.client_secret), "s3cret")
                .putString(context.getString(R.string.username), "1001@example.test")
                .commit();

        // Both listeners do nothing, since only getParams is called and no request is sent.
        Map params = new AuthTokenRequest("https://host.test/ns-api/oauth2/token/", response -> { }, error -> { }, context, 0).getParams();

        assertEquals("password", params.get("grant_type"));
        assertEquals("app-client", params.get("client_id"));
        assertEquals("s3cret", params.get("client_secret"));
        assertEquals("1001@example.test", params.get("username"));
    }
}
