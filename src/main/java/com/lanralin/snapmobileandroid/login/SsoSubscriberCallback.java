/*
 * Receives the result of an SSO subscriber request for LoginActivity. A successful body is parsed
 * as JSON and handed, together with the activity, to loginFragment.finishSsoLogin. A failure is
 * only logged.
 */
package com.lanralin.snapmobileandroid.login;

import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;

public final class SsoSubscriberCallback implements ResultCallback, SuccessListener, ErrorListener {
    public final LoginActivity activity;

    public SsoSubscriberCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(int requestMode, Object responseObject, String responseString) {
        //success
        LoginActivity loginActivity = this.activity;
        // A body that isn't JSON, or any exception thrown by finishSsoLogin, is printed and
        // dropped, so the SSO login goes no further.
        try {
            JSONObject response = new JSONObject(responseString);
            loginActivity.loginFragment.finishSsoLogin(response, loginActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(NetworkResponse networkResponse, int responseType) {
    }

    @Override
    public void onSuccess(VolleyError error, int responseType, Object responseObject) {
        // Failures without a VolleyError or without an HTTP response return with nothing logged.
        // Otherwise the message is logged, with the response headers when they exist, and nothing
        // is shown to the user.
        if (error == null) {
            return;
        }
        final NetworkResponse volleyResponseData = error.networkResponse;
        if (volleyResponseData == null) {
            return;
        }

        final Map headers = volleyResponseData.headers;
        String tag;
        if (headers != null) {
            tag = "Volley Error " + "getSsoSubscribersTask";
            AppUtils.logErrorDetail(tag, error.getMessage() + " " + headers.toString());
        } else if (error.getMessage() != null) {
            tag = "Volley error " + "getSsoSubscribersTask";
            AppUtils.logErrorDetail(tag, error.getMessage());
        }
    }
}
