/*
 * Collects a username and password for single sign-on enrollment and exchanges the SSO token from
 * the arguments for app tokens. attemptLogin checks the fields and starts a TaskThread;
 * TokenRefreshTask then sends the request with this fragment as all three callbacks. onComplete
 * parses the JSON that arrives in its url parameter, stores the tokens in secure preferences and
 * opens a UserSession. onSuccess receives request failures and shows the form with a general
 * error, while onError only logs. showForm and showError bring the form back on every failure
 * path.
 */
package app.calllog;

import androidx.security.crypto.EncryptedSharedPreferences;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.logging.AppUtils;
import app.callhistory.UserSession;
import android.view.inputmethod.EditorInfo;
import formatting.LogFormatter;
import app.util.CallIdMapper;
import executor.TaskThread;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import java.util.Map;

import org.json.JSONObject;

public class SsoEnrollmentFragment extends Fragment implements ResultCallback, SuccessListener, ErrorListener {

    public EditText usernameField;
    public EditText passwordField;
    public ProgressBar progressBar;
    public ImageView logoView;
    public RelativeLayout contentLayout;
    /**
     * Set from the "subscriber" argument; decides where index 0 of SsoEnrollClickListener
     * navigates.
     */
    public boolean isSubscriber = false;
    /**
     * Makes TokenRefreshTask send grant type "google" instead of "office".
     */
    public boolean isGoogle = false;
    /**
     * SSO token from the arguments, sent as the "idtoken" request parameter.
     */
    public String token;
    public String username;
    public String password = "";
    /**
     * Filled when first needed; TokenRefreshTask loads the app's private preference file into it.
     */
    public SharedPreferences prefs;
    public EncryptedSharedPreferences loginPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sso_enroll_note, container, false);

        // getArguments() must be non-null; a missing "subscriber" key counts as false.
        isSubscriber = getArguments().getBoolean("subscriber", false);
        isGoogle = getArguments().getBoolean("isGoogle");
        token = getArguments().getString("token");

        progressBar = view.findViewById(R.id.pleaseWaitLayerProgressBar);
        logoView = view.findViewById(R.id.logo_image_view);
        contentLayout = view.findViewById(R.id.content_layout);
        usernameField = view.findViewById(R.id.usernameEditText);
        passwordField = view.findViewById(R.id.passwordEditText);
        // the keyboard's done key logs in like the button
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                attemptLogin(this);
                return true;
            }
            return false;
        });

        TextView forgotPassword = view.findViewById(R.id.forgot_password_text_view);

        Button loginButton = view.findViewById(R.id.root_online_login_button);

        forgotPassword.setOnClickListener(new SsoEnrollClickListener(this, 0));
        loginButton.setOnClickListener(new SsoEnrollClickListener(this, 1));

        return view;
    }

    /**
     * Hides the form and shows the progress bar before validating. When a field is empty, the
     * form is shown again along with the error.
     */
    public static void attemptLogin(SsoEnrollmentFragment fragment) {

        RelativeLayout contentLayout = fragment.contentLayout;

        contentLayout.setVisibility(View.GONE);
        fragment.logoView.setVisibility(View.VISIBLE);

        View progressBar = fragment.progressBar;
        // Raising the progress bar puts it above the content; showForm later brings the content
        // back to the front.
        if(progressBar != null) {
            progressBar.bringToFront();
            fragment.progressBar.setVisibility(View.VISIBLE);
        }


        // Hiding the keyboard fails if the fragment has no activity; the error is only printed and
        // the login carries on.
        try {
            InputMethodManager mgr = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(fragment.passwordField.getWindowToken(), 0);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }


        // Emptiness is checked on the raw text before trimming, so a username of only spaces
        // passes this check and is sent as "".
        if (fragment.usernameField.getText().toString().equals("")) {
            fragment.showForm();
            fragment.showError(fragment.getString(R.string.error_no_username));
        } else if (fragment.passwordField.getText().toString().equals("")) {
            fragment.showForm();
            fragment.showError(fragment.getString(R.string.error_no_password));
        } else {
            fragment.username = fragment.usernameField.getText().toString().trim();
            fragment.password = fragment.passwordField.getText().toString().trim();

            // TaskThread is given index 2 for this request.
            Thread thread = new TaskThread(2, fragment);
            thread.start();
        }
    }

    @Override
    public void onComplete(int requestCode, Object response, String url) {

        // A null url leaves the method without changing any view.
        if(url != null)
        {

            AppUtils.logDebug("Volley Response Tokens is not null, calling finishLogin on SSOEnrollment");

            // The id token is the stored office_token when it is non-empty; otherwise
            // LoginFragment.loginProvider when that is non-empty; otherwise the stored value as it
            // is, null or "". If reading preferences throws, idTkn stays "".
            String idTkn = "";
            try {
                SharedPreferences prefs = CallIdMapper.getSecurePreferences(getContext());
                String tokenStr = CallIdMapper.getString(prefs, getString(R.string.office_token), null);
                if(tokenStr == null || tokenStr.equals(""))
                {
                    if(LoginFragment.loginProvider != null && !LoginFragment.loginProvider.equals(""))
                        idTkn = LoginFragment.loginProvider;
                    else
                        idTkn = tokenStr;
                }
                else
                {
                    idTkn = tokenStr;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            JSONObject tokens = null;

            try {
                // The response is JSON with "login", "access_token" and "refresh_token". A missing
                // key or invalid JSON jumps to the outer catch, which brings the form back with
                // the general login error.
                tokens = new JSONObject(url);
                String login = tokens.getString("login");
                String accessToken = tokens.getString("access_token");
                String refreshToken = tokens.getString("refresh_token");

                if (prefs == null) {
                    prefs = CallIdMapper.getSecurePreferences(getContext());
                }

                try {

                    if (loginPrefs == null)
                    {
                        loginPrefs = CallIdMapper.getSecurePreferences(getContext());
                    }

                    // Each put is applied separately and asynchronously. If storing fails, the
                    // error is only printed and the session below is still created.
                    loginPrefs.edit().putString(getString(R.string.office_token), idTkn).apply();
                    loginPrefs.edit().putString(("accesstoken"), accessToken).apply();
                    loginPrefs.edit().putString("refreshtoken", refreshToken).apply();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                LoginActivity activity = (LoginActivity) getActivity();

                new UserSession(login, null, idTkn, accessToken, refreshToken, activity, true, false);

            } catch (Exception ex) {
                ex.printStackTrace();

                showForm();

                // getString needs an attached context, so the message is skipped once the fragment
                // is detached, even though showForm has already run.
                if (getContext() != null) {
                    showError(getString(R.string.error_general_login_error));
                }
            }
        }
    }

    @Override
    public void onSuccess(VolleyError volleyError, int requestCode, Object tokenObject) {

        if(volleyError == null)
            return;

        // Volley leaves networkResponse null when no response arrived, such as on a timeout or
        // lost connection; the error is then shown without logging.
        if(volleyError.networkResponse == null)
        {
            showForm();
            showError(getString(R.string.error_general_login_error));
            return;
        }

        // Headers are logged through LogFormatter when present, otherwise the error message if
        // there is one; every path ends with the same general login error.
        Map data = volleyError.networkResponse.headers;
        if(data != null) {
            LogFormatter.logWithHeaders(volleyError, new StringBuilder(), " ", data, "Volley Error Tokens");
        }
        else
        {
            if(volleyError.getMessage() != null)
                AppUtils.logErrorDetail("Volley error tokens", volleyError.getMessage());
        }

        showForm();

        showError(getString(R.string.error_general_login_error));
    }

    @Override
    public void onError(NetworkResponse volleyError, int responseCode) {

        // The status code and header map are joined with no separator, so 401 with headers {a=b}
        // logs "401{a=b}".
        AppUtils.logDebugDetail("Volley response code token refresh", "" + volleyError.statusCode + volleyError.headers.toString());
    }


    /**
     * Only the progress bar and logo are null-checked; contentLayout must already be set by
     * onCreateView.
     */
    public void showForm() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }

        // Brought to the front because attemptLogin raised the progress bar above it.
        contentLayout.bringToFront();
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to the host LoginActivity; if there is no activity or the host is another type,
     * the exception is printed and no message appears.
     */
    public void showError(String errorText) {
        try {
            ((LoginActivity)getActivity()).showError(errorText);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
