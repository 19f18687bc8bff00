/*
 * Builds form-encoded POST requests to a token endpoint, where one integer mode picks the headers,
 * the form parameters and the response handling. Modes 0 and 1 carry a Context in data. They read
 * the client ID, client secret and username from shared preferences and the password from
 * encrypted preferences, and send a password grant. Any other mode sends a parameter map that the
 * caller passes in data, unchanged. Every mode adds a bearer token read from
 * ApiClient.accessToken. In mode 1, a 403 status also sends the user back to login.
 */
package com.lanralin.snapmobileandroid.utilities;

import androidx.security.crypto.EncryptedSharedPreferences;
import app.util.CallIdMapper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ApiClient;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lanralin.snapmobileandroid.R;
import app.logging.AppUtils;

/**
 * Mode 1 is the only mode that depends on VolleyUtility for its user agent and for its 403
 * handling. Modes 0 and 1 differ only in those two points and in their log tag.
 */
public final class AuthTokenRequest extends StringRequest {
    // Selects which variant of headers, params and response handling applies
    public final int mode;
    /**
     * Holds a Context in modes 0 and 1 and a HashMap of form fields in any other mode, because
     * getParams, getHeaders and parseNetworkResponse each cast it by mode.
     */
    public final Object data;

    /**
     * In Volley, method 1 is POST, so getParams is sent as the form body.
     */
    public AuthTokenRequest(String str, Response.Listener<String> listener, Response.ErrorListener errorListener, Object obj, int i) {
        super(1, str, listener, errorListener);
        this.mode = i;
        this.data = obj;
    }

    @Override
    public final HashMap getHeaders() {
        HashMap hashMap;
        switch (this.mode) {
            case 0:
                hashMap = new HashMap();
                // The token is read each time headers are built, not when the request is
                // constructed, so a token stored after construction is still used.
                hashMap.put("Authorization", "Bearer " + ApiClient.accessToken);
                hashMap.put("User-Agent", "Mozilla/5.0 ( compatible ) ");
                hashMap.put("Accept", "*/*");
                return hashMap;
            case 1:
                HashMap hashMap2 = new HashMap<>();
                hashMap2.put("Authorization", "Bearer " + ApiClient.accessToken);
                // Only mode 1 asks VolleyUtility for the app's own user agent, which needs the
                // Context held in data.
                hashMap2.put("User-Agent", VolleyUtility.getUserAgent((Context) this.data));
                hashMap2.put("Accept", "*/*");
                return hashMap2;
            default:
                hashMap = new HashMap();
                hashMap.put("Authorization", "Bearer " + ApiClient.accessToken);
                hashMap.put("User-Agent", "Mozilla/5.0 ( compatible ) ");
                hashMap.put("Accept", "*/*");
                return hashMap;
        }
    }

    @Override
    public final HashMap getParams() {
        int i = this.mode;
        Object obj = this.data;
        // If the encrypted preferences can't be opened, the password stays at this initial empty
        // value and the request is still sent.
        String password = "";
        switch (i) {
            case 0: {
                Context context = (Context) obj;
                HashMap hashMap = new HashMap();
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
                EncryptedSharedPreferences securePreferences;
                try {
                    securePreferences = CallIdMapper.getSecurePreferences(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    securePreferences = null;
                }
                String clientId = CallIdMapper.getString(sharedPreferences, context.getString(R.string.client_id), "");
                String clientSecret = CallIdMapper.getString(sharedPreferences, context.getString(R.string.client_secret), "");
                String username = CallIdMapper.getString(sharedPreferences, context.getString(R.string.username), null);
                if (securePreferences != null) {
                    password = CallIdMapper.getString(securePreferences, context.getString(R.string.password_key), null);
                }
                hashMap.put("client_id", clientId);
                hashMap.put("client_secret", clientSecret);
                hashMap.put("grant_type", "password");
                hashMap.put("username", username);
                hashMap.put("password", password);
                // Only the key set is logged, so the secret and password values never reach the
                // log.
                AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.TokenRefreshWorker", "Params for token refresh worker: " + hashMap.keySet());
                return hashMap;
            }
            case 1: {
                Context context = (Context) obj;
                ArrayList arrayList = VolleyUtility.pendingRequests;
                HashMap hashMap = new HashMap();
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
                EncryptedSharedPreferences securePreferences;
                try {
                    securePreferences = CallIdMapper.getSecurePreferences(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    securePreferences = null;
                }
                String clientId = CallIdMapper.getString(sharedPreferences, context.getString(R.string.client_id), "");
                String clientSecret = CallIdMapper.getString(sharedPreferences, context.getString(R.string.client_secret), "");
                String username = CallIdMapper.getString(sharedPreferences, context.getString(R.string.username), null);
                if (securePreferences != null) {
                    password = CallIdMapper.getString(securePreferences, context.getString(R.string.password_key), null);
                }
                hashMap.put("client_id", clientId);
                hashMap.put("client_secret", clientSecret);
                hashMap.put("grant_type", "password");
                hashMap.put("username", username);
                hashMap.put("password", password);
                AppUtils.logDebugDetail("VolleyUtility", "Fetching new tokens with password: " + hashMap.keySet());
                return hashMap;
            }
            default:
                // Other modes send the caller's map as-is; passing a Context here instead would
                // throw ClassCastException.
                return (HashMap) obj;
        }
    }

    @Override
    public final Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        switch (this.mode) {
            case 0:
                return super.parseNetworkResponse(networkResponse);
            case 1:
                int i = networkResponse.statusCode;
                // The user is sent to the login screen first, and the response is then parsed
                // normally, so the listener still receives the body.
                if (i == 403) {
                    VolleyUtility.kickToLogin((Context) this.data);
                }
                return super.parseNetworkResponse(networkResponse);
            default:
                return super.parseNetworkResponse(networkResponse);
        }
    }
}
