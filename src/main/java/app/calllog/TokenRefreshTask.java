package app.calllog;

import android.content.Context;

import app.callhistory.UserSession;
import app.logging.AppUtils;
import app.util.CallIdMapper;
import app.threads.FragmentThread;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

/**
 * Runs off the UI thread for a FragmentThread. Index 0 sends the token request, and any other
 * index shows the form again with an error.
 */
public final class TokenRefreshTask implements Runnable {
    public final int index;
    public final FragmentThread fragment;

    public TokenRefreshTask(FragmentThread fragmentThread, int i) {
        this.index = i;
        this.fragment = fragmentThread;
    }

    @Override
    public final void run() {
        int i = this.index;
        FragmentThread fragmentThread = this.fragment;
        switch (i) {
            case 0:
                SsoEnrollmentFragment ssoEnrollmentFragment = (SsoEnrollmentFragment) fragmentThread.fragment;
                // The grant type comes from the SSO provider: "google" when true, otherwise
                // "office".
                String refreshGrantType = ssoEnrollmentFragment.isGoogle ? "google" : "office";
                String idToken = ssoEnrollmentFragment.token;

                if (ssoEnrollmentFragment.prefs == null) {
                    ssoEnrollmentFragment.prefs = ssoEnrollmentFragment.getActivity().getSharedPreferences(ssoEnrollmentFragment.getString(R.string.app_pref), Context.MODE_PRIVATE);
                }

                // Uses the session's API base URL when it is non-empty. Otherwise it falls back to
                // the stored "api_hostname", which may be null.
                String host = UserSession.getApiBaseUrl() != null && !UserSession.getApiBaseUrl().equals("") ? UserSession.getApiBaseUrl() :
                        CallIdMapper.getString(ssoEnrollmentFragment.prefs, "api_hostname", null);


                String client = CallIdMapper.getString(ssoEnrollmentFragment.prefs, ssoEnrollmentFragment.getString(R.string.google_client), "" );
                String secret = CallIdMapper.getString(ssoEnrollmentFragment.prefs, ssoEnrollmentFragment.getString(R.string.google_secret), "");
                Context context = ssoEnrollmentFragment.getContext();
                String url = com.microsoft.graph.models.a_2.c(host, "oauth2/token/");
                HashMap params = com.microsoft.graph.models.a_2.l("grant_type", refreshGrantType, "client_id", client);
                params.put("client_secret", secret);
                params.put("idtoken", idToken);
                // The username is the trimmed value set by attemptLogin before it started this
                // thread.
                params.put("username", ssoEnrollmentFragment.username);
                // only the parameter names are logged, the values hold the client secret and id token
                AppUtils.logDebugDetail("Volley token refresh params", params.keySet().toString());
                // The fragment receives the success, error and result callbacks.
                VolleyUtility.sendRequest(context, url, params, ssoEnrollmentFragment, ssoEnrollmentFragment, ssoEnrollmentFragment);
                break;
            default:
                ((SsoEnrollmentFragment) fragmentThread.fragment).showForm();
                ((SsoEnrollmentFragment) fragmentThread.fragment).showError(((SsoEnrollmentFragment) fragmentThread.fragment).getString(2131952810));
                break;
        }
    }
}
