/*
 * POSTs form parameters to the API with a bearer token and is built by
 * VolleyUtility.sendRequestWithRetry. Before parsing each response it reports the response to the
 * ErrorListener with the request code. It then reacts to auth statuses: an Invalid Scope 401 parks
 * the request in VolleyUtility.pendingRequests for later replay, any other 401 refreshes tokens,
 * 403 logs out and 404 tries a silent Google sign-in.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import com.lanralin.snapmobileandroid.objects.RequestData;

import app.api.ApiClient;
import handlers.ResponseHandler;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import app.colors.ContactRepository;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.linphone.LinphoneActivity;

public final class RetryingApiRequest extends StringRequest {
    public final HashMap headers;
    public final Context context;
    public final ErrorListener errorListener;
    /**
     * Holds the request code given to sendRequestWithRetry; it is passed unchanged to
     * ErrorListener.onError.
     */
    public final int retryCount;
    public final Object payload;
    /**
     * The RequestData that VolleyUtility.flushPendingRequests replays if this call is parked after
     * an Invalid Scope 401.
     */
    public final RequestData pendingRequest;

    public RetryingApiRequest(String url, ContactRepository callback, ResponseHandler responseHandler, HashMap headers, Context context, ErrorListener errorListener, int retryCount, Object payload, RequestData pendingRequest) {
        super(1, url, callback, responseHandler);
        this.headers = headers;
        this.context = context;
        this.errorListener = errorListener;
        this.retryCount = retryCount;
        this.payload = payload;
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
        int retryCount = this.retryCount;
        // The listener hears about every response before any status handling, including responses
        // that then trigger logout.
        this.errorListener.onError(networkResponse, retryCount);
        Context context = this.context;
        int statusCode = networkResponse.statusCode;
        switch (statusCode) {
            case 401:
                Map map = networkResponse.headers;
                RequestData requestData = this.pendingRequest;

                // Check if the response contains the 'Invalid Scope' warning
                if (map != null && !map.isEmpty() && map.get("Warning") != null && map.get("Warning").equals("Invalid Scope")) {
                    ArrayList arrayList = VolleyUtility.pendingRequests;
                    // A duplicate, judged by RequestData.equals, is added only once, so a request
                    // refused twice is replayed once.
                    if (!arrayList.contains(requestData)) {
                        arrayList.add(requestData);
                    }
                    LinphoneActivity linphoneActivity = LinphoneActivity.instance;
                    // The activity is notified only if it is running; either way the parked
                    // request waits for the next flush.
                    if (linphoneActivity != null) {
                        linphoneActivity.handleInvalidScope();
                    }
                    break;
                } else {
                    // Any other 401 triggers a refresh with pending set to true; statuses other
                    // than 401, 403 and 404 match no case and have no side effect.
                    VolleyUtility.refreshTokens(context, true);
                    break;
                }
            case 403:
                VolleyUtility.kickToLogin(context);
                break;
            case 404:
                VolleyUtility.signInSilently(context);
                break;
        }
        return super.parseNetworkResponse(networkResponse);
    }
}
