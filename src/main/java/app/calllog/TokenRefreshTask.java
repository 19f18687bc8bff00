/*
 * Builds and sends the token request on a worker thread, using the SsoEnrollmentFragment held in
 * TaskThread.task. It reads the API host, client id and client secret from preferences, and the
 * grant type, SSO token and username from the fragment. It then hands the fragment to
 * VolleyUtility for every callback, so replies reach that fragment's ResultCallback,
 * SuccessListener and ErrorListener methods.
 */
package app.calllog;

import android.content.Context;

import app.callhistory.UserSession;
import app.logging.AppUtils;
import app.util.CallIdMapper;
import executor.TaskThread;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

/**
 * Runs for a TaskThread's SSO enrollment. Index 0 sends the token request, and any other
 * index shows the form again with an error.
 */
public final class TokenRefreshTask implements Runnable {
    public final int index;
    public final TaskThread fragment;

    public TokenRefreshTask(TaskThread fragmentThread, int i) {
        this.index = i;
        this.fragment = fragmentThread;
    }

    @Override
    public final void run() {
        int i = this.index;
        TaskThread fragmentThread = this.fragment;
        switch (i) {
            case 0:
                // task must hold an SsoEnrollmentFragment, or the cast throws.
                SsoEnrollmentFragment ssoEnrollmentFragment = (SsoEnrollmentFragment) fragmentThread.task;
                String refreshGrantType = ssoEnrollmentFragment.isGoogle ? "google" : "office";
                String idToken = ssoEnrollmentFragment.token;

                // Loaded once from the app's private preference file and kept on the fragment for
                // later runs.
                if (ssoEnrollmentFragment.prefs == null) {
                    ssoEnrollmentFragment.prefs = ssoEnrollmentFragment.getActivity().getSharedPreferences(ssoEnrollmentFragment.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                }

                // UserSession.getApiBaseUrl() wins when it is non-null and non-empty; otherwise
                // the "api_hostname" preference is used, which may be null.
                String host = UserSession.getApiBaseUrl() != null && !UserSession.getApiBaseUrl().equals("") ? UserSession.getApiBaseUrl() :
                        CallIdMapper.getString(ssoEnrollmentFragment.prefs, "api_hostname", null);


                // A missing client id or secret defaults to "".
                String client = CallIdMapper.getString(ssoEnrollmentFragment.prefs, ssoEnrollmentFragment.getString(R.string.client_id), "" );
                String secret = CallIdMapper.getString(ssoEnrollmentFragment.prefs, ssoEnrollmentFragment.getString(R.string.client_secret), "");
                Context context = ssoEnrollmentFragment.getContext();
                String url = com.microsoft.graph.models.a_2.c(host, "oauth2/token/");
                HashMap params = com.microsoft.graph.models.a_2.l("grant_type", refreshGrantType, "client_id", client);
                // The parameter map gains the client secret, the SSO token as "idtoken" and the
                // trimmed username stored by attemptLogin.
                params.put("client_secret", secret);
                params.put("idtoken", idToken);
                params.put("username", ssoEnrollmentFragment.username);
                // only the parameter names are logged, the values hold the client secret and id token
                AppUtils.logDebugDetail("Volley token refresh params", params.keySet().toString());
                VolleyUtility.sendRequest(context, url, params, ssoEnrollmentFragment, ssoEnrollmentFragment, ssoEnrollmentFragment);
                break;
            default:
                ((SsoEnrollmentFragment) fragmentThread.task).showForm();
                ((SsoEnrollmentFragment) fragmentThread.task).showError(((SsoEnrollmentFragment) fragmentThread.task).getString(2131952810));
                break;
        }
    }
}
