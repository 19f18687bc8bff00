/*
 * A Volley POST string request used for two kinds of call, fixed by which constructor runs. Kind 0
 * sends an MFA passcode grant built from the TokenFragment's client id, client secret and access
 * token, and chooses the vendor by the fragment's isGoogle flag. Kind 1 posts a map supplied by
 * the caller and, on a 403 response, sends the user back to login. Both kinds send the current
 * ApiClient access token as a bearer Authorization header and differ only in the User-Agent value.
 */
package app.chat;

import android.content.Context;

import app.cert.AuthRefreshErrorListener;
import app.api.ApiClient;
import auth.ServiceManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.Serializable;
import java.util.HashMap;

import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

public final class MfaRequest extends StringRequest {
    public final int kind;
    public final Object source;
    public final Serializable payload;

    public MfaRequest(TokenFragment tokenFragment, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String passcode) {
        // Method 1 is Volley's POST, so getParams below supplies the form body.
        super(1, url, listener, errorListener);
        kind = 0;

       this.source = tokenFragment;
       this.payload =passcode;
    }

    public MfaRequest(String url, ServiceManager serviceManager, AuthRefreshErrorListener authRefreshErrorListener, HashMap params, Context context) {
        // Here the ServiceManager is the success listener and the AuthRefreshErrorListener is the
        // error listener.
        super(1,url, serviceManager, authRefreshErrorListener);
        this.kind = 1;

        this.payload = params;
        this.source = context;
    }

    @Override
    public final HashMap getHeaders() {

        switch (kind){
            case 0:
                HashMap<String, String> hashMap = new HashMap<>();
                // Volley asks for headers when it sends the request, so the token used is the
                // value at send time, not at construction.
                hashMap.put("Authorization", "Bearer " + ApiClient.accessToken);
                hashMap.put("User-Agent", "Mozilla/5.0 ( compatible ) ");
                hashMap.put("Accept", "*/*");
                return hashMap;
            default:

                HashMap hashMap2 = new HashMap();
                hashMap2.put("Authorization", "Bearer " + ApiClient.accessToken);
                // The stored context builds the app's own user agent string.
                hashMap2.put("User-Agent", VolleyUtility.getUserAgent((Context) this.source));
                hashMap2.put("Accept", "*/*");
                return hashMap2;
        }
    }

    @Override
    public final HashMap getParams() {

        switch (kind){
            case 0:
                HashMap hashMap = new HashMap();
                // Each value is read from the fragment when the body is built, so its fields must
                // be set before the request is sent.
                TokenFragment tokenFragment = (TokenFragment) source;
                hashMap.put("client_id", tokenFragment.clientId);
                 hashMap.put("client_secret", tokenFragment.clientSecret);
                hashMap.put("grant_type", "mfa");
                hashMap.put("passcode", (String) this.payload);
                // Any case where the Google flag is false is reported as "office".
                hashMap.put("mfa_vendor", tokenFragment.isGoogle ? "google" : "office");
                hashMap.put("mfa_type", "authenticator");
                hashMap.put("ns_id_type", "subscriber");
             hashMap.put("access_token", tokenFragment.accessToken);
                return hashMap;
            default:

                // The constructor's map is sent as is; nothing is added to it.
                return (HashMap) this.payload;
        }

    }

    @Override
    public final Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        switch (kind){
            case 0:
                return  super.parseNetworkResponse(networkResponse);

            default:

                // After the redirect to login, the response is still parsed and delivered as
                // usual.
                if (networkResponse.statusCode == 403) {
                    VolleyUtility.kickToLogin((Context) source);
                }
                return super.parseNetworkResponse(networkResponse);
        }

    }
}
