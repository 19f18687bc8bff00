/*
 * Carries LoginFragment's network and credential callbacks, with the mode set at construction
 * choosing what each callback does. In modes 0 and 3, JSON responses go to handleServerConfig and
 * handleSubscriberResponse. Other modes treat the response as the UI config array, show the SSO
 * buttons it enables, and may start a saved-credential lookup whose Task completes in a new mode 1
 * instance. onSuccess handles request failures for modes 1 and 4, and the Task callback handles
 * the lookup in mode 1 and credential saving otherwise. The static
 * LoginFragment.credentialRequestPending flag blocks a second lookup while it is set.
 */
package com.lanralin.snapmobileandroid.login;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ApiException;




import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;

import app.logging.AppUtils;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;

import app.util.CallIdMapper;

import app.callhistory.UserSession;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;

import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoginFragmentCallback implements ResultCallback, SuccessListener, ErrorListener, OnCompleteListener {

    /**
     * Selects the branch in every callback. A mode that a callback doesn't list takes its default
     * branch, which for the Task callback means save handling.
     */
    public final int mode;
    public final LoginFragment fragment;

    public LoginFragmentCallback(LoginFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onComplete(int requestMode, Object responseObject, String responseString) {
        JSONObject hostObject;
        switch (this.mode) {
            case 0:
                // An unparsable body is printed and passed on as null, so handleServerConfig must
                // accept null; the same holds for handleSubscriberResponse in mode 3.
                try {
                    hostObject = new JSONObject(responseString);
                } catch (Exception ex) {
                    hostObject = null;
                    ex.printStackTrace();
                }
                this.fragment.handleServerConfig(hostObject);
                return;
            case 3:
                try {
                    hostObject = new JSONObject(responseString);
                } catch (Exception ex) {
                    hostObject = null;
                    ex.printStackTrace();
                }
                this.fragment.handleSubscriberResponse(hostObject);
                return;
            default:
                // The raw response is stored before parsing, so it is kept even when it isn't
                // valid JSON.
                CallIdMapper.storeUiConfigs(this.fragment.getContext(), responseString);
                JSONArray configArray = null;
                try {
                    // If the body isn't a JSON array, configArray stays null, the loop below
                    // throws inside its try, and both SSO flags stay false.
                    configArray = new JSONArray(responseString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                boolean googleSsoEnabled = false;
                boolean officeSsoEnabled = false;
                try {
                    // Entries are matched by config_name ignoring case, and with duplicates the
                    // last entry wins. A missing config_name or config_value throws and ends the
                    // loop, keeping any flags already found.
                    for (int i = 0; i < configArray.length(); i++) {
                        JSONObject config = configArray.getJSONObject(i);
                        if (config.getString("config_name").equalsIgnoreCase("MOBILE_ANDROID_GOOGLE_SSO_ENABLED")) {
                            googleSsoEnabled = UserSession.parseUiBoolString(config.getString("config_value"));
                        }
                        if (config.getString("config_name").equalsIgnoreCase("MOBILE_ANDROID_OFFICE_SSO_ENABLED")) {
                            officeSsoEnabled = UserSession.parseUiBoolString(config.getString("config_value"));
                        }
                        if (config.getString("config_name").equalsIgnoreCase("PORTAL_SOCKET_HOSTNAME")) {
                            String hostName = config.getString("config_value");
                            UserSession.instance.portalSocketUrl = "https://" + hostName.replaceAll(" ", "");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Each flag shows its own button, and either flag shows the separator, divider and
                // header. A false flag hides nothing, so earlier visibility stays as it was.
                if (googleSsoEnabled) this.fragment.loginButton.setVisibility(View.VISIBLE);
                if (officeSsoEnabled) this.fragment.ssoButton.setVisibility(View.VISIBLE);

                if (googleSsoEnabled || officeSsoEnabled) {
                    this.fragment.separatorView.setVisibility(View.VISIBLE);
                    this.fragment.dividerView.setVisibility(View.VISIBLE);
                    this.fragment.headerText.setVisibility(View.VISIBLE);
                }

                // A lookup runs only when accessTokenLogin is false, no lookup is pending, and no
                // login was already attempted. The pending flag is set before the request, so a
                // second config response cannot start another lookup.
                if (!(this.fragment.accessTokenLogin || LoginFragment.credentialRequestPending) && !this.fragment.loginAlreadyAttempted) {
                    //no login was just attempted, so try to get a saved credential
                    LoginFragment.credentialRequestPending = true;
                    // The lookup's completion goes to mode 1 of this class.
                    this.fragment.credentialsClient.request(this.fragment.requestOptions).addOnCompleteListener(new LoginFragmentCallback(fragment, 1));
                }
        }
    }

    @Override
    public final void onError(NetworkResponse networkResponseData, int requestMode) {
    }

    @Override
    public final void onSuccess(VolleyError error, int responseType, Object responseObject) {
        // Receives the VolleyError of a failed request. Mode 1 reacts to a failed config fetch,
        // mode 4 passes null to handleSubscriberResponse, and other modes do nothing.
        switch (this.mode) {
            case 1:
                if (error != null) {
                    final NetworkResponse volleyResponseData = error.networkResponse;
                    if (volleyResponseData != null) {
                        int statusCode = volleyResponseData.statusCode;
                        // Integer division groups status codes, for example 503 / 100 = 5, so any
                        // 5xx shows the terms dialog while other codes fall back to
                        // handleServerConfig(null). The error is then logged, with headers when
                        // present, and the return skips the splash hiding below.
                        if (statusCode / 100 == 5) {
                            //server is returning error, pause here
                            LoginFragment.showTermsDialog(this.fragment);
                        } else {
                            this.fragment.handleServerConfig(null);
                        }

                        final Map headers = volleyResponseData.headers;
                        String tag;
                        if (headers != null) {
                            AppUtils.logErrorDetail("Volley Error " + "getLicenseTask", error.getMessage() + " " + headers.toString());
                        } else if (error.getMessage() != null) {
                            tag = "Volley error " + "getLicenseTask";
                            AppUtils.logErrorDetail(tag, error.getMessage());
                        }
                        return;
                    }
                }
                // Reached when there is no error or no HTTP response at all: the splash is hidden
                // and the terms dialog shown.
                this.fragment.hideSplashScreen();
                LoginFragment.showTermsDialog(this.fragment);
                return;
            case 4:
                this.fragment.handleSubscriberResponse(null);
                return;
            default:
        }
    }

    @Override
    public void onComplete(Task task) {
        switch (this.mode) {
            case 1:
                // A successful lookup hands its credential to onCredentialRetrieved.
                if (task.isSuccessful()) {
                    this.fragment.onCredentialRetrieved(((CredentialRequestResponse) task.getResult()).getCredential());
                    return;
                } else {
                    final Exception exception = task.getException();
                    // A resolvable failure launches its resolution with request code 34, whose
                    // result is delivered to the activity's onActivityResult. Nothing is launched
                    // if the fragment is detached or there is no resolution intent.
                    if (exception instanceof ResolvableApiException) {
                        String[] scopes = LoginFragment.SCOPES;
                        if (((ResolvableApiException) exception) != null) {
                            if (this.fragment.getActivity() != null) {
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) exception;
                                    ComponentActivity from = this.fragment.getActivity();
                                    PendingIntent resolution = rae.getResolution();
                                    if (resolution != null) {
                                        from.startIntentSenderForResult(resolution.getIntentSender(), 34, (Intent) null,
                                                0, 0, 0);
                                    }
                                } catch (IntentSender.SendIntentException sendException) {
                                    Log.e("LoginFragment", "Failed to send resolution.", sendException);
                                }
                            }
                        } else {
                            this.fragment.getClass();
                        }
                    } else if (exception instanceof ApiException) {
                        Log.e("LoginFragment", "Unsuccessful credential request.", exception);
                        ApiException statusException = (ApiException) exception;
                        if (statusException.getStatusCode() == 4) {
                            AppUtils.logDebugDetail("LoginFragment", "Sign in required for Smart Lock");
                        }
                    }
                    return;
                }
            default:
                // Handles the result of a credential save. Success is logged. A resolvable failure
                // launches its resolution with request code 35, kept apart from the lookup's 34.
                // Any failure clears credentialRequestPending.
                if (task.isSuccessful()) {
                    AppUtils.logDebugDetail("LoginFragment", "SAVE: OK");
                } else {
                    Exception exception = task.getException();
                    if (exception instanceof ResolvableApiException) {
                        try {
                            if (this.fragment.getActivity() != null) {
                                ResolvableApiException rae = (ResolvableApiException) exception;
                                ComponentActivity from = this.fragment.getActivity();
                                PendingIntent resolution = rae.getResolution();
                                if (resolution != null) {
                                    from.startIntentSenderForResult(resolution.getIntentSender(), 35, (Intent) null,
                                            0, 0, 0);
                                }
                            }
                        } catch (IntentSender.SendIntentException sendException) {
                            Log.e("LoginFragment", "Failed to send resolution.", sendException);
                        }
                    } else {
                        AppUtils.logErrorDetail("LoginFragment", "Failed to save credentials");
                    }
                    LoginFragment.credentialRequestPending = false;
                }
        }
    }
}
