/*
 * Shows a form where the user enters a multifactor code, posts it to the oauth2/token/ endpoint
 * and stores the tokens that come back. onCreateView reads the launch arguments and wires the
 * views. submitLogin checks the field, swaps the form for a loading view and queues an MfaRequest
 * whose success callback runs handleMfaResponse. That method saves the username to plain
 * preferences and both tokens to encrypted preferences. It then either flushes pending requests
 * and goes back (refresh) or builds a new UserSession (first login).
 */
package app.chat;

import androidx.security.crypto.EncryptedSharedPreferences;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callhistory.UserSession;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.util.CallIdMapper;
import android.view.inputmethod.EditorInfo;
import app.api.ApiClient;
import com.google.android.material.snackbar.Snackbar;
import text.TextJoiner;
import app.logging.AppUtils;

import org.json.JSONObject;

public class TokenFragment extends Fragment {
    public static final int DEFAULT_FLAG = 0;
    public String clientId;
    public String clientSecret;
    public RelativeLayout formLayout;
    /**
     * Both flags are read from the fragment arguments in onCreateView; isRefresh decides which
     * branch handleMfaResponse takes.
     */
    public boolean isGoogle;
    public boolean isRefresh;
    public RelativeLayout loadingLayout;
    /**
     * Plain preferences that hold the username; opened in onCreate unless already set.
     */
    public SharedPreferences prefs;
    public EditText usernameInput;
    public String accessToken;
    public String userLogin;

    /**
     * Requires onCreateView to have run, since usernameInput is used without a null check.
     */
    public static void submitLogin(TokenFragment fragment) {
        // z records whether the field holds any text; empty input shows a prompt and sends
        // nothing.
        boolean z;
        // hide the keyboard before submitting the code
        try {
            ((InputMethodManager) fragment.getActivity().getSystemService("input_method"))
                    .hideSoftInputFromWindow(fragment.usernameInput.getWindowToken(), 0);
        } catch (Exception e6) {
            // A missing activity or window token is only logged, and submission goes on.
            e6.printStackTrace();
        }
        if (fragment.usernameInput.getText().toString().equals("")) {
            fragment.showSnackbar(fragment.getString(R.string.enter_mfa_code));
            z = false;
        } else {
            z = true;
        }
        if (z) {
            String obj = fragment.usernameInput.getText().toString();
            RelativeLayout relativeLayout = fragment.formLayout;
            if (relativeLayout != null) {
                // 8 is View.GONE and 0 below is View.VISIBLE, so the form is hidden while the
                // request is in flight.
                relativeLayout.setVisibility(8);
            }
            RelativeLayout relativeLayout2 = fragment.loadingLayout;
            if (relativeLayout2 != null) {
                relativeLayout2.setVisibility(0);
            }
            // With no context, no request is queued and the loading view stays shown.
            if (fragment.getContext() != null) {
                String str = UserSession.instance.apiBaseUrl;
                // The typed code is the last MfaRequest argument; if the response body fails to
                // parse, the error is only logged and the loading view remains.
                ApiClient.newRequestQueue(fragment.getContext()).add(new MfaRequest(fragment, TextJoiner.join(new StringBuilder(), str, "oauth2/token/"), response -> {
                    try {
                        fragment.handleMfaResponse(new JSONObject(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // a rejected code brings the form back
                    if (fragment.formLayout != null) {
                        fragment.formLayout.setVisibility(View.VISIBLE);
                    }
                    if (fragment.loadingLayout != null) {
                        fragment.loadingLayout.setVisibility(View.GONE);
                    }
                    // getString needs an attached fragment, so the message is skipped once the
                    // fragment is detached.
                    if (fragment.isAdded()) {
                        fragment.showSnackbar(fragment.getString(R.string.mfa_code_failed));
                    }
                }, obj));
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Mode 0 is Context.MODE_PRIVATE; a preference object set beforehand is kept.
        if (this.prefs == null) {
            this.prefs = getContext().getSharedPreferences(getString(R.string.preference_file_key), 0);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_token, viewGroup, false);
        // Arguments must be present; a missing key reads as false or null.
        this.isGoogle = getArguments().getBoolean("isGoogle");
        this.isRefresh = getArguments().getBoolean("isRefresh");
        this.clientId = getArguments().getString("clientID");
        this.clientSecret = getArguments().getString("clientSecret");
        this.accessToken = getArguments().getString("accessToken");
        this.userLogin = getArguments().getString("user_login");
        TextView textView = (TextView) inflate.findViewById(R.id.signin_link);
        Button button = (Button) inflate.findViewById(R.id.placeholder_button);
        EditText editText = (EditText) inflate.findViewById(R.id.mfa_code);
        this.usernameInput = editText;
        // the keyboard's done key submits the code like the button
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                button.performClick();
                return true;
            }
            return false;
        });
        this.formLayout = (RelativeLayout) inflate.findViewById(R.id.login_form);
        this.loadingLayout = (RelativeLayout) inflate.findViewById(R.id.loading_layout);
        // One listener class serves the sign-in link with kind 0 and the submit button with kind
        // 1.
        textView.setOnClickListener(new LoginClickListener(this, 0));
        button.setOnClickListener(new LoginClickListener(this, 1));
        return inflate;
    }

    /**
     * A missing uid, access_token or refresh_token throws JSONException, which is logged and skips
     * the remaining saves in that try block.
     */
    public final void handleMfaResponse(JSONObject jSONObject) {
        AppUtils.logDebugDetail("MultifactorAuth", "MFA return json received");
        try {
            EncryptedSharedPreferences X5 = CallIdMapper.getSecurePreferences(getContext());
            // A user_login argument takes precedence over the uid returned by the server.
            String string = this.userLogin != null ? this.userLogin : jSONObject.getString("uid");
            String string2 = jSONObject.getString("access_token");
            String string3 = jSONObject.getString("refresh_token");
            this.prefs.edit().putString("username", string).apply();
            // Each token is written through its own editor with apply, so the writes are
            // asynchronous.
            SharedPreferences.Editor editor = (SharedPreferences.Editor) X5.edit();
            editor.putString("accesstoken", string2);
            editor.apply();
            SharedPreferences.Editor editor2 = (SharedPreferences.Editor) X5.edit();
            editor2.putString("refreshtoken", string3);
            editor2.apply();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
        // On refresh, pending requests are flushed and the fragment goes back. Otherwise the same
        // values are stored again and a new session is started.
        if (this.isRefresh) {
            VolleyUtility.flushPendingRequests(getContext());
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            try {
                EncryptedSharedPreferences X6 = CallIdMapper.getSecurePreferences(getContext());
                String string2 = this.userLogin != null ? this.userLogin : jSONObject.getString("uid");
                String string3 = jSONObject.getString("access_token");
                String string4 = jSONObject.getString("refresh_token");
                this.prefs.edit().putString("username", string2).apply();
                SharedPreferences.Editor editor3 = (SharedPreferences.Editor) X6.edit();
                editor3.putString("accesstoken", string3);
                editor3.apply();
                SharedPreferences.Editor editor4 = (SharedPreferences.Editor) X6.edit();
                editor4.putString("refreshtoken", string4);
                editor4.apply();
                // With no login provider set, the system endpoint key in secure storage is
                // overwritten with an empty value.
                if (LoginFragment.loginProvider == null || LoginFragment.loginProvider.equals("")) {
                    CallIdMapper.putSecureString(X6, getString(R.string.system_ep_key), "");
                }
                // The activity is cast to LoginActivity; any other host makes the cast throw,
                // which is caught and logged, and needsRefresh is then not set.
                new UserSession(string2, null, "ALLEGIANT", string3, string4, (LoginActivity) getActivity(), true, false);
                LoginFragment.needsRefresh = true;
            } catch (Exception e7) {
                e7.printStackTrace();
            }
        }
    }

    public final void showSnackbar(String str) {
        try {
            // -1 is Snackbar.LENGTH_SHORT; a detached fragment makes getActivity null, and the
            // resulting exception is only logged.
            Snackbar.make(getActivity().getWindow().getDecorView(), str, -1).show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }
}
