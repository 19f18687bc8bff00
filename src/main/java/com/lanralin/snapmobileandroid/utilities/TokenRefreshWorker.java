/*
 * Background work that refreshes the OAuth2 access token. doWork reads the client id, client
 * secret and username from the app preferences and the refresh token from the encrypted
 * preferences. It then builds the token endpoint URL and, when isValidUrl accepts it, queues a
 * Volley refresh_token request with a retry policy from VolleyUtility. The response is handled by
 * the listeners passed to AuthTokenRequest, not here. saveTokens writes a token response into
 * ApiClient and into the encrypted preferences.
 */
package com.lanralin.snapmobileandroid.utilities;

import androidx.security.crypto.EncryptedSharedPreferences;
import app.api.ApiClient;
import auth.ServiceManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import app.cert.AuthRefreshErrorListener;
import app.logging.AppUtils;
import app.util.CallIdMapper;
import com.lanralin.snapmobileandroid.R;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class TokenRefreshWorker extends Worker {

    public final Context context;

    public TokenRefreshWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        context = appContext;
    }

    @Override
    public final Result doWork() {

            String TAG = "com.lanralin.snapmobileandroid.utilities.TokenRefreshWorker";
            String methodTAG = "doWork";
            AppUtils.logDebugDetail(TAG, methodTAG + " executing at " + Calendar.getInstance().getTime().toString());

            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
            EncryptedSharedPreferences secureSharedPreferences = CallIdMapper.getSecurePreferences(context);

            String clientid = CallIdMapper.getString(sharedPreferences, context.getString(R.string.client_id), "");
            String clientsecret = CallIdMapper.getString(sharedPreferences, context.getString(R.string.client_secret), "");
            String refreshToken = "";
            // When the encrypted preferences cannot be opened, the refresh token is sent as an
            // empty string.
            if (secureSharedPreferences != null) {
                refreshToken = CallIdMapper.getString(secureSharedPreferences, "refreshtoken", "");
            }
            String username = CallIdMapper.getString(sharedPreferences, context.getString(R.string.username), "");


            String url;
            // The other branch builds the URL with a_2.c from the stored api_host and the endpoint
            // path.
            if (ApiClient.baseUrl != null && ApiClient.baseUrl.equals("")) {
                url = ApiClient.baseUrl + "oauth2/token/";
            } else {
                url = com.microsoft.graph.models.a_2.c(CallIdMapper.getString(sharedPreferences, context.getString(R.string.api_host), ""), "oauth2/token/");
            }

            // A URL equal to the bare path has no host in front of it and is not requested.
            if (!url.equals("oauth2/token/")) {

                HashMap<String, String> params = com.microsoft.graph.models.a_2.l("grant_type", "refresh_token",
                        "client_id", clientid);
                params.put("client_secret", clientsecret);
                params.put("refresh_token", refreshToken);
                params.put("username", username);
                // Only the parameter names are logged, so the secret and token values stay out of
                // the log.
                AppUtils.logDebugDetail(TAG, "TokenRefreshWorker params: " + params.keySet());
                AppUtils.logDebugDetail(TAG, "startVolleyRequestForAuthRefresh");

                if (isValidUrl(url)) {
                    // When ApiClient holds no access token, it is reloaded from the encrypted
                    // preferences before the request is built.
                    if (ApiClient.accessToken == null || ApiClient.accessToken.equals("")) {
                        EncryptedSharedPreferences securePrefs = CallIdMapper.getSecurePreferences(context);
                        if (securePrefs != null) {
                            ApiClient.accessToken = CallIdMapper.getString(securePrefs, "accesstoken", "");
                        }
                    }
                    RequestQueue queue = ApiClient.newRequestQueue(context);
                    StringRequest myReq = new AuthTokenRequest(url,
                            new ServiceManager(context, false),
                            new AuthRefreshErrorListener(context, 6),
                            params, 2);
                    myReq.setRetryPolicy(VolleyUtility.createRetryPolicy());

                    // Queued requests run asynchronously, so doWork does not wait for the
                    // response.
                    queue.add(myReq);
                }
            }

        // Success is returned on every path, including a skipped request or one that fails later,
        // so WorkManager does not retry this run.
        return Result.success();
    }

    // checks to see if a url is valid
    public static boolean isValidUrl(String url) {
        // Rejects null, the empty string, the bare endpoint path, the bare "/ns-api/" path and any
        // URL containing the text "null", such as "null/oauth2/token/".
        if (url != null && !url.equals("") &&
                !url.equals("oauth2/token/") && !url.equals("/ns-api/") &&
                !url.contains("null")) {
            return true;
        } else {
            return false;
        }
    }

    public static void saveTokens (Context context, JSONObject response){

        String TAG = "com.lanralin.snapmobileandroid.utilities.TokenRefreshWorker";
        try {
            // tokens are only stored when the scope is not mfa_required
            String mfa = "";
            // A response without scope, or without either token, throws JSONException. The
            // exception is printed, and nothing is stored.
            mfa = response.getString("scope");
            // An mfa_required response leaves the existing tokens untouched.
            if (!mfa.equals("mfa_required")) {
                // Store the Access and Refresh Tokens

                String accesstoken = response.getString("access_token");
                String refreshtoken = response.getString("refresh_token");

                // ApiClient is updated before the preferences, so the in-memory tokens change even
                // when the encrypted preferences are unavailable.
                ApiClient.accessToken = accesstoken;
                ApiClient.refreshToken = refreshtoken;
                AppUtils.logDebugDetail(TAG, "New refresh token: [redacted]");

                EncryptedSharedPreferences secureSharedPreferences = CallIdMapper.getSecurePreferences(context);
                if (secureSharedPreferences != null) {
                    SharedPreferences.Editor editor = (SharedPreferences.Editor) secureSharedPreferences.edit();
                    editor.putString("accesstoken", accesstoken);
                    editor.putString("refreshtoken", refreshtoken);
                    // apply writes to disk in the background, while later reads of these
                    // preferences see the new values at once.
                    editor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
