/*
 * POSTs form parameters to the API with a bearer token and is built by VolleyUtility.sendRequest.
 * It handles auth the same way as the retrying request, but it always reports responses to the
 * ErrorListener with -1. An Invalid Scope 401 parks its RequestData for replay, any other 401
 * refreshes tokens, 403 logs out and 404 tries a silent Google sign-in.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import com.lanralin.snapmobileandroid.objects.ObjectHolder;
import com.lanralin.snapmobileandroid.objects.RequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.linphone.LinphoneActivity;

import app.api.ApiClient;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class ScopedApiRequest extends StringRequest {
    public final HashMap headers;
    public final Context context;
    public final ErrorListener errorListener;
    /**
     * sendRequest creates this with code -1 and a null tag; a parked copy is replayed through
     * sendRequestWithRetry, which skips it if its params are null.
     */
    public final RequestData pendingRequest;

    public ScopedApiRequest(String url, StringErrorCallback callback, ObjectHolder objectHolder, HashMap headers, Context context, ErrorListener errorListener, RequestData pendingRequest) {
        super(1, url, callback, objectHolder);
        this.headers = headers;
        this.context = context;
        this.errorListener = errorListener;
        this.pendingRequest = pendingRequest;
    }

    @Override
    public final HashMap getHeaders() {
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", "Bearer " + ApiClient.accessToken);
        Context context = this.context;
        hashMap.put("User-Agent", VolleyUtility.getUserAgent(context));
        hashMap.put("Accept", "*/*");
        return hashMap;
    }

    @Override
    public final HashMap getParams() {
        return this.headers;
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse networkResponse) {
        // This request has no request code, so onError always gets -1, and it gets it before any
        // status handling.
        this.errorListener.onError(networkResponse, -1);
        Context context = this.context;
        int statusCode = networkResponse.statusCode;
        switch (statusCode) {
            case 401:
                Map map = networkResponse.headers;
                RequestData requestData = this.pendingRequest;

                // Check if the response contains the 'Invalid Scope' warning
                if (map != null && !map.isEmpty() && map.get("Warning") != null && map.get("Warning").equals("Invalid Scope")) {
                    ArrayList arrayList = VolleyUtility.pendingRequests;
                    // Adding only when absent keeps one replay per RequestData, as judged by its
                    // equals.
                    if (!arrayList.contains(requestData)) {
                        arrayList.add(requestData);
                    }
                    LinphoneActivity linphoneActivity = LinphoneActivity.instance;
                    if (linphoneActivity != null) {
                        linphoneActivity.handleInvalidScope();
                    }
                    break;
                } else {
                    // Any 401 without that exact Warning value refreshes tokens with pending set
                    // to true.
                    VolleyUtility.refreshTokens(context, true);
                    break;
                }
            case 403:
                // A 403 clears stored login data and opens the login screen, unless kickToLogin's
                // call or foreground guard returns early.
                VolleyUtility.kickToLogin(context);
                break;
            case 404:
                // A 404 falls back to silent Google sign-in, which sends password or office
                // accounts to kickToLogin instead.
                VolleyUtility.signInSilently(context);
                break;
        }
        return super.parseNetworkResponse(networkResponse);
    }
}
