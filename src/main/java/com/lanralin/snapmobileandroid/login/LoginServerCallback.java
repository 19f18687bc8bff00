/*
 * Receives the results of a LoginActivity's login server requests and ends each path through
 * finishLogin(success, retry). Request code 0 parses the server record, sets ApiClient.baseUrl and
 * chains into fetchVersion. Any other code, on completion, stores the API version and finishes
 * successfully. Error callbacks finish with failure, and code 1 also logs the error. retry passes
 * unchanged into finishLogin and fetchVersion, so the whole chain shares it.
 */
package com.lanralin.snapmobileandroid.login;

import app.api.ApiClient;
import app.logging.AppUtils;
import org.json.JSONObject;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

public final class LoginServerCallback implements ResultCallback, SuccessListener {

    public final int requestCode;

    public final LoginActivity activity;

    public final boolean retry;

    public LoginServerCallback(LoginActivity loginActivity, boolean retry, int requestCode) {
        this.requestCode = requestCode;
        activity = loginActivity;
        this.retry = retry;
    }

    // Request code 0 answers the server lookup, every other code the API version lookup.
    @Override
    public final void onComplete(int responseCode, Object tag, String response) {
        switch (requestCode) {
            case 0:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject serverObject = jsonObject.getJSONObject("server");
                    String serverUri = serverObject.getString("ns_api_hostname").replaceAll(" ", "");
                    ApiClient.baseUrl = "https://" + serverUri;
                    // The login is left open here; the version lookup that follows finishes it.
                    LoginManager.fetchVersion(activity, retry);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (activity != null) {
                        activity.finishLogin(false, retry);
                    }
                }
                return;

            default:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without apiversion still finishes successfully and keeps the
                    // earlier apiVersion.
                    if (jsonObject.has("apiversion")) {
                        LoginManager.INSTANCE.apiVersion = jsonObject.getString("apiversion");
                    }
                    // With no activity the version is still stored, but nothing finishes.
                    if (activity == null) {
                        return;
                    }
                    activity.finishLogin(true, retry);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (activity != null) {
                        activity.finishLogin(false, retry);
                    }
                }
                return;
        }
    }

    @Override
    public final void onSuccess(com.android.volley.VolleyError error, int responseCode, Object tag) {
        switch (requestCode) {
            case 1:
                AppUtils.logDebugDetail("LoginManager getLicenseTask", error != null ? error.getMessage() : "error null");
                if (activity != null) {
                    activity.finishLogin(false, retry);
                }
                return;

            default: {
                if (activity != null) {
                    activity.finishLogin(false, retry);
                }
                return;

            }
        }
    }
}
