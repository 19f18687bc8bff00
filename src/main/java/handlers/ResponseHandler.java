/*
 * Turns a failed Volley request into two actions. The caller's SuccessListener always hears of the
 * error with its code and payload, and then the HTTP status picks a recovery step. 401 adds the
 * request to VolleyUtility.pendingRequests and then either notifies LinphoneActivity or calls
 * refreshTokens; 403 calls kickToLogin; 404 calls signInSilently.
 */
package handlers;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.objects.RequestData;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.Map;

import org.linphone.LinphoneActivity;

/**
 * Error listener of a request sent with a code and payload: hands both back to the caller's
 * listener and reacts to auth failures like the plain request's listener.
 */
public final class ResponseHandler implements Response.ErrorListener {
    public final RequestData requestData;
    public final SuccessListener listener;
    public final int code;
    public final Object payload;
    public final Context context;

    public ResponseHandler(RequestData requestData, SuccessListener listener, int code, Object payload, Context context) {
        this.requestData = requestData;
        this.listener = listener;
        this.code = code;
        this.payload = payload;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.listener.onSuccess(error, this.code, this.payload);
        NetworkResponse networkResponse = error.networkResponse;
        // With no network response, as with a timeout or a lost connection, there is no status to
        // act on, so only the listener is told.
        if (networkResponse == null) {
            return;
        }
        // Any status other than 401, 403 or 404 gets nothing beyond the listener call.
        switch (networkResponse.statusCode) {
            case 401:
                Map headers = networkResponse.headers;
                // A 401 whose Warning header is exactly "Invalid Scope" gets no token refresh. The
                // request is queued once (the contains check stops duplicates), and the activity
                // is told only if an instance exists.
                if (headers != null && "Invalid Scope".equals(headers.get("Warning"))) {
                    if (!VolleyUtility.pendingRequests.contains(this.requestData)) {
                        VolleyUtility.pendingRequests.add(this.requestData);
                    }
                    if (LinphoneActivity.instance != null) {
                        LinphoneActivity.instance.handleInvalidScope();
                    }
                    return;
                }
                // Any other 401 queues the request once and then calls refreshTokens with true.
                if (!VolleyUtility.pendingRequests.contains(this.requestData)) {
                    VolleyUtility.pendingRequests.add(this.requestData);
                }
                VolleyUtility.refreshTokens(this.context, true);
                return;
            case 403:
                VolleyUtility.kickToLogin(this.context);
                return;
            case 404:
                VolleyUtility.signInSilently(this.context);
                return;
        }
    }
}
