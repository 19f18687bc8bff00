package com.lanralin.snapmobileandroid.login;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.activity.listeners.CallManager;
import app.callhistory.UserSession;
import app.calllog.SsoChooseSubscriberFragment;
import app.calllog.SsoEnrollmentFragment;
import app.chat.TokenFragment;
import app.chat.tasks.DismissDispatchListener;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.services.NetworkStateCallback;

import java.util.HashMap;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * The sign-in screen: hosts the login, SSO, MFA and recovery fragments and carries the login chain
 * from the token request to the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    public static LoginActivity instance;
    public static Context appContext;
    /** The MFA code screen while it is shown; token responses asking for MFA go to it. */
    public static TokenFragment mfaHandler;

    public LoginFragment loginFragment;
    public SsoChooseSubscriberFragment subscriberFragment;
    public HostInputFragment hostInputFragment;
    public CredentialsFragment credentialsFragment;
    public LoginStep currentScreen = LoginStep.LOGIN;

    /** Set after an explicit logout, so saved credentials do not sign in again by themselves. */
    public boolean autoLoginDisabled;
    public boolean ssoRefreshRequested;
    /** The SIP registration was still in progress when the login finished. */
    public boolean awaitingRegistration;

    public CoreEventListener coreListener;
    public NetworkStateCallback networkCallback;
    public View loadingView;
    public View networkBanner;

    public static boolean isActive() {
        // A finishing screen counts as gone, so callers stop routing events to it.
        return instance != null && !instance.isFinishing();
    }

    public static boolean isMfaRequired() {
        // Also false when the code screen is created but not yet attached, or once it has been
        // removed.
        return mfaHandler != null && mfaHandler.isAdded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        appContext = getApplicationContext();
        setContentView(R.layout.activity_login);
        loadingView = findViewById(R.id.login_progress);
        networkBanner = findViewById(R.id.login_network_banner);
        autoLoginDisabled = getIntent().getBooleanExtra("explicit_logout", false);
        ssoRefreshRequested = getIntent().getBooleanExtra("sso_refresh", false);
        coreListener = new CoreEventListener(1, this);

        networkCallback = new NetworkStateCallback(this);
        // A failure here only means the offline banner is never updated; the screen still opens.
        try {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After recreation the fragment manager restores the shown screen, so a new form is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(new LoginFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The core may not exist yet; registration events reach this screen only while it is in
        // front.
        Core core = CallManager.getCore();
        if (core != null) {
            core.addListener(coreListener);
        }
    }

    @Override
    protected void onPause() {
        Core core = CallManager.getCore();
        if (core != null) {
            core.removeListener(coreListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a callback whose registration failed throws, which is caught here as well.
        try {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A newer login screen may already have taken the static slot; only this screen's own
        // reference is cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The recovery and SSO screens go back to the login form; the form itself leaves the app.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
        // With no fragment shown, back behaves as on the form.
        if (shown != null && !(shown instanceof LoginFragment)) {
            showFragment(loginFragment);
            currentScreen = LoginStep.LOGIN;
            return;
        }
        super.onBackPressed();
    }

    /** Replaces the shown screen; a missing login fragment is created. */
    public void showFragment(Fragment fragment) {
        // Callers pass loginFragment, which may be null; the new form replaces the screen but is
        // not stored in that field.
        if (fragment == null) {
            fragment = new LoginFragment();
        }
        // Showing any other screen clears the MFA handler, so isMfaRequired turns false as soon as
        // the code screen is replaced.
        mfaHandler = fragment instanceof TokenFragment ? (TokenFragment) fragment : null;
        // Login callbacks can arrive after the state is saved, where a plain commit would throw;
        // the change may then be lost on recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            // Keeps the overlay above the fragment container.
            loadingView.bringToFront();
        }
    }

    /** An error dialog; closing it ends the loading state. */
    public void showError(String message) {
        // Called from network callbacks, so the dialog is built on the UI thread.
        runOnUiThread(() -> {
            // A dialog on a finishing screen has no window to attach to.
            if (isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.login_dialog_ok, new LoginDialogClickListener(this, 0))
                    .setNeutralButton(R.string.login_dialog_send_logs, new LoginDialogClickListener(this, 1))
                    .create();
            dialog.setOnDismissListener(new DismissDispatchListener(3, this));
            dialog.show();
        });
    }

    public void updateNetworkState(boolean available) {
        runOnUiThread(() -> {
            if (networkBanner != null) {
                networkBanner.setVisibility(available ? View.GONE : View.VISIBLE);
                networkBanner.bringToFront();
            }
        });
    }

    /**
     * A failed step of the login chain, shown with the login form back. A failed token login is not
     * retried automatically.
     */
    public void onLoginFailed(boolean tokenLogin, boolean nonInteractive) {
        runOnUiThread(() -> {
            // The loading state and splash are cleared even when the screen is finishing; only the
            // dialog is skipped.
            setLoading(false);
            if (loginFragment != null && loginFragment.isAdded()) {
                if (tokenLogin) {
                    loginFragment.loginAlreadyAttempted = true;
                }
                loginFragment.hideSplashScreen();
            }
            if (isFinishing()) {
                return;
            }
            new AlertDialog.Builder(this)
                    .setMessage(R.string.login_failed_message)
                    .setPositiveButton(R.string.login_dialog_ok, new LoginDialogClickListener(this, 4))
                    .setNeutralButton(R.string.login_dialog_send_logs, new LoginDialogClickListener(this, 1))
                    .show();
        });
    }

    /**
     * The device is registered with the server: its SIP account registers, and the host's API
     * server and then its version are looked up.
     */
    public void onLoginSucceeded(boolean retry) {
        LinphoneService.registerAccount(UserSession.instance);
        // Both success and failure carry the retry flag; the third listener only logs, with -1
        // when no response arrived.
        HostConfigRequest.fetch(this, new LoginServerCallback(this, retry, 0), new LoginServerCallback(this, retry, 1),
                (response, code) -> AppUtils.logErrorDetail("LoginActivity", "Server lookup failed: " + (response != null ? response.statusCode : -1)));
    }

    /**
     * The end of the login chain. On success the login is remembered and the main screen opens,
     * after the SIP registration when it is still in progress.
     */
    public void finishLogin(boolean success, boolean retry) {
        if (!success) {
            // The retry flag is what marks a token login, so a failed retry is not tried again.
            onLoginFailed(retry, false);
            return;
        }
        // Recorded before the calibration and registration waits, so it stays set if the user
        // leaves during them.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("logged_in", true).apply();
        Core core = CallManager.getCore();
        // The first login on a device without a built-in echo canceller calibrates it; the
        // calibration's result continues the login.
        if (core != null && !core.hasBuiltinEchoCanceller() && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("echo_calibration_done", false)) {
            // Marked done before calibrating, so the calibration is offered once even if it is
            // abandoned.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("echo_calibration_done", true).apply();
            currentScreen = LoginStep.ECHO_CANCELLER_CALIBRATION;
            // finishLogin can run off the UI thread.
            runOnUiThread(() -> showFragment(new EchoCalibrationFragment()));
            return;
        }
        ProxyConfig proxyConfig = core != null ? core.getDefaultProxyConfig() : null;
        // While the registration is in progress, loading stays shown until onRegistered continues;
        // other states go on at once.
        if (proxyConfig != null && proxyConfig.getState() == RegistrationState.Progress) {
            awaitingRegistration = true;
            runOnUiThread(() -> setLoading(true));
            return;
        }
        continueLogin();
    }

    public void onRegistered() {
        continueLogin();
    }

    /** Leaves the login screen for the main screen, keeping the extras it was started with. */
    public void continueLogin() {
        runOnUiThread(() -> {
            // A second call after finish() starts no second main screen.
            if (isFinishing()) {
                return;
            }
            setLoading(false);
            Intent intent = new Intent(this, LinphoneActivity.class);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            // The logout flag must not reach the main screen; other extras such as "sso_refresh"
            // pass on.
            intent.removeExtra("explicit_logout");
            startActivity(intent);
            finish();
        });
    }

    /** The login form's "Forgot username?": the form that asks for the logins of an email address. */
    public void showForgotLogin(View link) {
        hostInputFragment = new HostInputFragment();
        hostInputFragment.setArguments(recoveryArguments());
        currentScreen = LoginStep.FORGOT_LOGIN;
        showFragment(hostInputFragment);
    }

    /** The login form's "Forgot password?": the form that asks for a password reset of a login. */
    public void showForgotPassword(View link) {
        credentialsFragment = new CredentialsFragment();
        credentialsFragment.setArguments(recoveryArguments());
        currentScreen = LoginStep.FORGOT_PASSWORD;
        showFragment(credentialsFragment);
    }

    // The recovery forms start from the login form's provider and typed login.
    private Bundle recoveryArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("host", LoginFragment.loginProvider);
        // The typed login is trimmed, and empty when there is no form.
        arguments.putString("login", loginFragment != null && loginFragment.usernameField != null ? loginFragment.usernameField.getText().toString().trim() : "");
        return arguments;
    }

    /** A recovery form's Send: the recovery mail is requested off the main thread, and the login form comes back. */
    public void sendRecovery(View button) {
        // The mode is read before currentScreen is reset: 0 for the forgotten-login form, 1
        // otherwise.
        new Thread(new RecoveryRunnable(this, currentScreen == LoginStep.FORGOT_LOGIN ? 0 : 1)).start();
        currentScreen = LoginStep.LOGIN;
        showFragment(loginFragment);
    }

    /** The token request asked for a second factor: shows the code screen. */
    public void showMfaPrompt(JSONObject tokenResult) {
        runOnUiThread(() -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isGoogle", loginFragment != null && loginFragment.isGoogle);
            bundle.putBoolean("isRefresh", false);
            bundle.putString("clientID", LoginFragment.clientId);
            bundle.putString("clientSecret", LoginFragment.clientSecret);
            // Null when the token response has no access token.
            bundle.putString("accessToken", tokenResult.optString("access_token", null));
            bundle.putString("user_login", UserSession.instance.loginUsername);
            TokenFragment tokenFragment = new TokenFragment();
            tokenFragment.setArguments(bundle);
            setLoading(false);
            showFragment(tokenFragment);
        });
    }

    /** Signs in as the subscriber chosen in the SSO chooser, with the chooser's id token. */
    public void selectSubscriber(String subscriberLogin) {
        SsoChooseSubscriberFragment chooser = subscriberFragment;
        // The chooser's token is preferred; otherwise the login form's, or null when neither
        // exists.
        String token = chooser != null ? chooser.token : loginFragment != null ? loginFragment.idToken : null;
        boolean isGoogle = chooser != null ? chooser.isGoogle : loginFragment != null && loginFragment.isGoogle;
        HashMap params = new HashMap<>();
        params.put("grant_type", isGoogle ? "google" : "office");
        params.put("client_id", LoginFragment.clientId);
        params.put("client_secret", LoginFragment.clientSecret);
        params.put("idtoken", token);
        params.put("subscriber_login", subscriberLogin);
        SsoSubscriberCallback callback = new SsoSubscriberCallback(this);
        // apiBaseUrl must end with a slash; one callback serves all three roles.
        VolleyUtility.sendGsonRequest(this, UserSession.instance.apiBaseUrl + "oauth2/token/", params, callback, callback, callback);
    }

    /** Sends the SSO id token again from the login form, shown first when showLogin is set. */
    public void loginWithSso(String token, boolean showLogin, boolean isGoogle) {
        if (loginFragment == null) {
            // Created only to carry the token; it is not shown unless showLogin is set.
            loginFragment = new LoginFragment();
        }
        if (showLogin) {
            showFragment(loginFragment);
            // Commits are asynchronous; the form must be attached before its splash screen is
            // shown.
            getSupportFragmentManager().executePendingTransactions();
            currentScreen = LoginStep.LOGIN;
        }
        loginFragment.isGoogle = isGoogle;
        loginFragment.idToken = token;
        loginFragment.showSplashScreen();
        loginFragment.requestOAuthToken(token, isGoogle);
    }

    /** The SSO account has no subscriber yet: shows the enrollment form. */
    public void handleNoSubscriber(String token, boolean fromChooser, boolean isGoogle) {
        Bundle bundle = new Bundle();
        // True when the enrollment comes from the subscriber chooser.
        bundle.putBoolean("subscriber", fromChooser);
        bundle.putBoolean("isGoogle", isGoogle);
        bundle.putString("token", token);
        SsoEnrollmentFragment enrollment = new SsoEnrollmentFragment();
        enrollment.setArguments(bundle);
        showFragment(enrollment);
    }
}
