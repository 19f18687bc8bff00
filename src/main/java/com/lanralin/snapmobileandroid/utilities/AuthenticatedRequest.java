/*
 * Sends a form-encoded POST (Volley method code 1) to the API and adds a bearer token, user agent
 * and Accept header each time Volley builds the request. One constructor serves
 * VolleyUtility.sendGsonRequest (variant 1), and the other serves requestGoogleTokens (variant 0).
 * The variant decides whether parsing first notifies an ErrorListener.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import app.api.ApiClient;
import auth.ServiceManager;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import app.colors.ContactRepository;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

public final class AuthenticatedRequest extends StringRequest {
    public final int variant;
    /**
     * Holds an ErrorListener when variant is 1 and a VolleyUtility when variant is 0;
     * parseNetworkResponse casts it only in the non-zero branch.
     */
    public final Object listener;
    public final HashMap headers;
    public final Context context;

    public AuthenticatedRequest(String url, StringErrorCallback responseListener, com.google.gson.internal.bind.h_2 gsonDeserializer, HashMap headers, Context context, ErrorListener errorListener) {
        // The 1 selects POST, and responseListener and gsonDeserializer fill StringRequest's
        // response-listener and error-listener slots.
        super(1, url, responseListener, gsonDeserializer);
        this.variant = 1;
        this.headers = headers;
        this.context = context;
        this.listener = errorListener;
    }

    public AuthenticatedRequest(VolleyUtility volleyUtility, String url, ServiceManager authRefreshHandler, ContactRepository contactRepository, HashMap headers, Context context) {
        super(1, url, authRefreshHandler, contactRepository);
        this.variant = 0;
        this.listener = volleyUtility;
        this.headers = headers;
        this.context = context;
    }

    @Override
    public final HashMap getHeaders() {
        // Both branches build the same map; the token is read from ApiClient when Volley asks for
        // headers, so a token stored before sending is used.
        switch (this.variant) {
            case 0:
                HashMap hashMap = new HashMap();
                hashMap.put("Authorization", "Bearer " + ApiClient.accessToken);
                Context context = this.context;
                hashMap.put("User-Agent", VolleyUtility.getUserAgent(context));
                hashMap.put("Accept", "*/*");
                return hashMap;
            default:
                HashMap hashMap2 = new HashMap();
                hashMap2.put("Authorization", "Bearer " + ApiClient.accessToken);
                Context context2 = this.context;
                hashMap2.put("User-Agent", VolleyUtility.getUserAgent(context2));
                hashMap2.put("Accept", "*/*");
                return hashMap2;
        }
    }

    @Override
    public final HashMap getParams() {
        // The map given to the constructor as headers is returned as form parameters, which Volley
        // encodes into the POST body; the real headers come from getHeaders.
        return this.headers;
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse networkResponse) {
        switch (this.variant) {
            case 0:
                return super.parseNetworkResponse(networkResponse);
            default:
                ((ErrorListener) this.listener).onError(networkResponse, -1);
                return super.parseNetworkResponse(networkResponse);
        }
    }
}
