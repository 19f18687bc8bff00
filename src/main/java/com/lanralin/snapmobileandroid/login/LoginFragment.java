package com.lanralin.snapmobileandroid.login;


import app.util.CallIdMapper;

import app.calllog.SsoChooseSubscriberFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.auth.api.credentials.Credentials;
import app.callhistory.UserSession;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import app.api.ApiClient;
import androidx.lifecycle.ViewModelProvider;
import app.logging.AppUtils;
import formatting.LogFormatter;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import text.TextJoiner;
import android.view.inputmethod.EditorInfo;
import app.viewmodel.DraftViewModel;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.linphone.call.CallActivity;

public class LoginFragment extends Fragment
        implements ResultCallback, SuccessListener, ErrorListener {
  public static final String[] SCOPES = {
      "user.read"
  };

  /**
   * Static, so all instances share them; onResume loads both from loginPrefs with "" as the
   * default, and handleServerConfig overwrites them from the server reply. The password action
   * treats an empty clientId as not yet configured and refetches host config instead of signing
   * in.
   */
  public static String clientId;
  public static String clientSecret;

  public Button loginButton;
  public Button ssoButton;
  public EditText usernameField;
  public EditText passwordField;
  public EditText domainField;
  public TextView headerText;
  public RelativeLayout loadingLayout;
  public LinearLayout splashLayout;
  public ProgressBar progressBar;
  public ImageView logoView;
  public ISingleAccountPublicClientApplication msalClient;
  /**
   * Set to false by startOfficeLogin; passed to the subscriber chooser and to handleNoSubscriber
   * to say which SSO provider issued idToken.
   */
  public boolean isGoogle;

  /**
   * Set in onCreateView only when username, password and domain are all saved and non-empty;
   * handleServerConfig then starts a password session without user input.
   */
  public boolean quickLoginPending = false;
  // This flag tracks whether the sso login flow for either O365 or Google is completed
  public boolean ssoCompleted = false;
  /**
   * True once handleServerConfig parsed and applied the reply without throwing, false on a null
   * reply or any exception; it does not mean a session was started.
   */
  public boolean loginSucceeded = false;

  /**
   * Secure prefs from CallIdMapper.getSecurePreferences; it stays null if opening them throws, so
   * several methods retry opening them before use.
   */
  public SharedPreferences credentialPrefs;
  /**
   * The private prefs file also read in onCreateView, holding the username, login_type,
   * api_hostname, the client id and secret, and the MLP acceptance flag.
   */
  public SharedPreferences loginPrefs;
  /**
   * Google id token kept from onActivityResult and forwarded to the subscriber chooser and
   * handleNoSubscriber.
   */
  public String idToken;
  public ScrollView scrollView;
  public RelativeLayout snackbarContainer;
  public Snackbar snackbar;
  public CredentialsClient credentialsClient;
  public CredentialRequest requestOptions;
  public View dividerView;
  public View separatorView;

  /**
   * Read from the fragment arguments and set by startOfficeLogin; while true, handleServerConfig
   * starts no automatic login.
   */
  public boolean loginAlreadyAttempted = false;

  // Set once a login with the saved tokens has been started
  public boolean accessTokenLogin = false;

  /**
   * Static; onResume, enterAllegiantMode and handleServerConfig set it to one fixed string, and
   * fetchHostConfig does nothing while it is null or empty.
   */
  public static String loginProvider;
  /**
   * Read from the login_type pref in onResume; handleServerConfig compares it with "google" when
   * the activity asks for an SSO refresh.
   */
  public String loginType;

  /**
   * Kept so showMlpDialog does not open a second copy while one is still showing.
   */
  public AlertDialog loginDialog;
  /**
   * Static: true between this fragment's onResume and onPause.
   */
  public static boolean resumed = false;
  public static boolean credentialRequestPending = false;
  /**
   * When set, onResume shows the loading splash again.
   */
  public static boolean needsRefresh = false;

  /**
   * Builds the view, wires the buttons and the password action, prefills the fields from saved
   * prefs and applies theme colors. It starts in the loading state, and whether a quick login is
   * possible is decided here but carried out later by handleServerConfig.
   */
  @Override
  public final View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(2131558435, container, false);

    // Initialize the view model
    DraftViewModel draftViewModel = (DraftViewModel) new ViewModelProvider(this).get(DraftViewModel.class);

    // Create a credentials client to manage Smart Lock saved credentials
    Context context = getContext();
    CredentialsOptions options = CredentialsOptions.DEFAULT;
    credentialsClient = Credentials.getClient(context, options);

    // A request for Smart Lock credentials that include passwords, stored in requestOptions.
    requestOptions = new CredentialRequest.Builder().setPasswordLoginSupported(true).build();

    if (credentialPrefs == null) {
      try {
        // A failure is only printed, leaving credentialPrefs null; onResume tries again.
        credentialPrefs = CallIdMapper.getSecurePreferences(getContext());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Initialize login preferences
    if (loginPrefs == null) {
      loginPrefs = getActivity().getSharedPreferences(getString(2131952905), Context.MODE_PRIVATE);
    }

    Bundle args = getArguments();

    if (args != null) {
      // Defaults to false when the argument is absent, so a fresh launch may still log in
      // automatically.
      loginAlreadyAttempted = args.getBoolean("loginAlreadyAttempted", false);
    }

    scrollView = root.findViewById(2131362729);
    loginButton = root.findViewById(2131362551);
    // The second argument selects which action the shared listener class runs for this button.
    loginButton.setOnClickListener(new LoginFragmentClickListener(this, 0));

    ssoButton = root.findViewById(2131362876);
    ssoButton.setOnClickListener(new LoginFragmentClickListener(this, 1));

    snackbarContainer = root.findViewById(2131363178);
    loadingLayout = root.findViewById(2131363076);

    usernameField = root.findViewById(2131361834);
    usernameField.addTextChangedListener(new LoginFieldWatcher(this, 0));

    passwordField = root.findViewById(2131361821);
    passwordField.addTextChangedListener(new LoginFieldWatcher(this, 1));

    passwordField.setTypeface(Typeface.DEFAULT);
    // The keyboard's done key and the Sign in button sign in with the typed username and
    // password, after the provider dialog like the SSO buttons.
    passwordField.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        // No sign-in starts until the MLP dialog is accepted; the dialog is shown and the action
        // is consumed.
        if (shouldShowMlpDialog()) {
          showMlpDialog();
          return true;
        }
        // Without the client and server that the licence names, the portal is asked again.
        if (clientId.equals("")) {
          fetchHostConfig();
          return true;
        }
        // Records the provider in secure prefs and marks this as a password login, which onResume
        // reads back as loginType; saveLoginType needs credentialPrefs to be non-null.
        saveLoginType();
        loginPrefs.edit().putString("login_type", "password").apply();
        // Switches to loading and hides the keyboard before the session request starts.
        showSplashScreen();
        // The username is saved to prefs first; both values are trimmed, so " bob " signs in as
        // "bob".
        new UserSession(saveAndGetUsername().trim(), passwordField.getText().toString().trim(), loginProvider,
            clientId, clientSecret, (LoginActivity) getActivity(), false, false);
        return true;
      }
      // Other editor actions fall through to the default handling.
      return false;
    });
    // The button synthesizes IME_ACTION_DONE, so it runs exactly the same checks as the keyboard's
    // done key.
    root.findViewById(R.id.login_password_button).setOnClickListener(v -> passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE));

    domainField = root.findViewById(2131361828);
    headerText = root.findViewById(2131363043);
    separatorView = root.findViewById(2131362707);
    dividerView = root.findViewById(2131363191);

    splashLayout = root.findViewById(2131362723);
    logoView = root.findViewById(2131363314);
    progressBar = root.findViewById(2131363143);

    // Starts in the loading state; onResume or handleServerConfig later shows the form if no login
    // proceeds.
    showSplashScreen();

    SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(2131952905), Context.MODE_PRIVATE);

    // The username lives in the plain prefs, while the password and domain come from secure prefs;
    // without secure prefs both count as missing.
    String savedUsername = CallIdMapper.getString(sharedPref, getString(2131952910), null);

    String encryptedPassword;
    String encryptedDomain;
    if (credentialPrefs != null) {
      encryptedPassword = CallIdMapper.getString(credentialPrefs, getString(2131952907), null);
      encryptedDomain = CallIdMapper.getString(credentialPrefs, getString(2131952906), null);
    } else {
      encryptedPassword = null;
      encryptedDomain = null;
    }

    // Any missing or empty value rules out a quick login. The fields are prefilled only when the
    // password is null: a saved username with no password shows the username and domain with an
    // empty password, while an empty-string password fills nothing.
    if (savedUsername == null || encryptedPassword == null || encryptedDomain == null ||
        "".equals(encryptedDomain) || "".equals(savedUsername) || "".equals(encryptedPassword)) {
      if (encryptedPassword == null) {
        usernameField.setText(savedUsername);
        domainField.setText(encryptedDomain);
      }
    } else {
      // Everything needed for a quick login is saved
      domainField.setText(encryptedDomain);
      usernameField.setText(savedUsername);
      passwordField.setText(encryptedPassword);
      showSplashScreen();
      // Consumed by handleServerConfig once host config has arrived.
      quickLoginPending = true;
    }

    // The domain is set to a fixed value and hidden, whatever was restored above.
    domainField.setText("ALLEGIANT");
    domainField.setVisibility(View.GONE);

    scrollView.requestFocus();

    // Set some layout elements from the themed folder
    int loginBG = getResources().getIdentifier("login_primary", "color", getActivity().getPackageName());
    if (loginBG != 0) {
      scrollView.setBackgroundResource(loginBG);
    }

    int loginDark = getResources().getIdentifier("login_secondary", "color", getActivity().getPackageName());
    if (loginDark != 0) {
      ShapeDrawable shape = new ShapeDrawable();

      float radius = getResources().getDimension(2131165350);
      float[] radii = { radius, radius, radius,
          radius, radius, radius,
          radius, radius };
      RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
      shape.setShape(roundRectShape);
      shape.getPaint().setColor(getResources().getColor(loginDark));
    }

    // Recolor based on theme - find the text colors
    int themeTextColor;
    // Whether a theme color counts as dark picks the text color; the light case also recolors the
    // hints of the domain, username and password fields.
    if (CallActivity.isColorDark(
        ContextCompat.getColor(getActivity(), 2131099831))) {
      themeTextColor = ContextCompat.getColor(
          getActivity(), 2131099691);
    }
    else {
      themeTextColor = ContextCompat.getColor(
          getActivity(), 2131100553);
      int hintTextColor = ContextCompat.getColor(getActivity(), 2131100551);
      EditText domain = root.findViewById(2131361828);
      domain.setHintTextColor(hintTextColor);
      domain = root.findViewById(2131361834);
      domain.setHintTextColor(hintTextColor);
      domain = root.findViewById(2131361821);
      domain.setHintTextColor(hintTextColor);
    }

    // Recolor the labels, the fields and their underlines
    TextView header = root.findViewById(2131362492);
    header.setTextColor(themeTextColor);
    header = root.findViewById(2131362497);
    header.setTextColor(themeTextColor);
    EditText field = root.findViewById(2131361828);
    field.setTextColor(themeTextColor);
    // mutate() gives this field's background its own drawable state, so the tint does not spread
    // to other views sharing that drawable.
    field.getBackground().mutate().setColorFilter(
        themeTextColor, PorterDuff.Mode.SRC_ATOP);
    field = root.findViewById(2131361834);
    field.setTextColor(themeTextColor);
    field.getBackground().mutate().setColorFilter(
        themeTextColor, PorterDuff.Mode.SRC_ATOP);
    field = root.findViewById(2131361821);
    field.setTextColor(themeTextColor);
    field.getBackground().mutate().setColorFilter(
        themeTextColor, PorterDuff.Mode.SRC_ATOP);

    String titleSnapMobile = com.microsoft.graph.models.a_2.c(getResources().getString(2131952239), " Persona Connect+");
    TextView title = root.findViewById(2131362727);
    title.setText(titleSnapMobile);

    return root;
  }

  @Override
  public final void onStart() {
    super.onStart();

    // Empty block: it only waits on the sign-in Storage instance monitor and then releases it.
    synchronized (Storage.getInstance(getContext())) {
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    resumed = true;

    // Retries opening secure prefs if onCreateView could not open them.
    if (credentialPrefs == null) {
      try {
        credentialPrefs = CallIdMapper.getSecurePreferences(getContext());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (loginPrefs == null) {
      loginPrefs = getActivity().getSharedPreferences(getString(2131952905), Context.MODE_PRIVATE);
    }

    CallIdMapper.getString(credentialPrefs, getString(2131952906), null);
    loginType = CallIdMapper.getString(loginPrefs, "login_type", null);
    String serviceSrcHost = CallIdMapper.getString(loginPrefs, "api_hostname", null);
    // A default of "" rather than null marks the client as not configured.
    clientId = CallIdMapper.getString(loginPrefs, getString(2131952902), "");
    clientSecret = CallIdMapper.getString(loginPrefs, getString(2131952903), "");

    // A base URL saved earlier by applyServerConfig replaces the session's base before any request
    // is sent.
    if (serviceSrcHost != null && !serviceSrcHost.equals("")) {
      UserSession.instance.apiBaseUrl = serviceSrcHost;
    }


    // The provider is fixed here; fetchHostConfig needs it to be non-empty.
    loginProvider = "ALLEGIANT";
    AppUtils.logDebugDetail("onResume Host ID", " ALLEGIANT");

    if (needsRefresh) {
      showSplashScreen();
    }

    // Each resume stores this instance in the activity's loginFragment field, replacing any
    // earlier one.
    if (getActivity() != null) {
      ((LoginActivity) getActivity()).loginFragment = this;
    }

    // Until MLP is accepted, the form is shown with the dialog and no host config is fetched.
    if (shouldShowMlpDialog()) {
      hideSplashScreen();
      showMlpDialog();
    } else {
      loadingLayout.setVisibility(View.VISIBLE);
      // The loading overlay stays up; the splash hides only when logged_in is false, so a user
      // already logged in keeps seeing the loading state while host config runs.
      boolean loggedIn = CallIdMapper.getBoolean(PreferenceManager.getDefaultSharedPreferences(getContext()), "logged_in", false);
      if (!loggedIn) {
        hideSplashScreen();
      }
      fetchHostConfig();
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override
  public final void onActivityResult(
      int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 0 carries the Google sign-in result extras; other codes are only passed to
    // super.
    if (requestCode == 0) {
      // Read the Google sign in result from the data
      Status defaultStatus = Status.RESULT_INTERNAL_ERROR;
      GoogleSignInResult signInResult;
      // No data means an internal error; data with no account uses the returned status, or an
      // internal error when that is missing.
      if (data == null) {
        signInResult = new GoogleSignInResult(null, defaultStatus);
      } else {
        Status status = (Status) data.getParcelableExtra("googleSignInStatus");
        GoogleSignInAccount signedInAccount = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
        if (signedInAccount == null) {
          signInResult = new GoogleSignInResult(null, status != null ? status : defaultStatus);
        } else {
          signInResult = new GoogleSignInResult(signedInAccount, Status.RESULT_SUCCESS);
        }
      }
      Status resultStatus = signInResult.getStatus();
      GoogleSignInAccount resultAccount;
      Task<GoogleSignInAccount> task;
      // Wraps the result in a Task so that a failure surfaces as an ApiException from getResult.
      if (resultStatus.isSuccess() && (resultAccount = signInResult.getSignInAccount()) != null) {
        task = Tasks.forResult(resultAccount);
      } else {
        task = Tasks.forException(ApiExceptionUtil.fromStatus(resultStatus));
      }

      // Try to get the user's account information
      try {
        GoogleSignInAccount account = (GoogleSignInAccount) task.getResult(ApiException.class);

        // The id token is kept for the subscriber steps, the SSO time is stored under accessedSSO,
        // and the token is exchanged for app tokens with isGoogle true.
        idToken = account.getIdToken();
        loginPrefs.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();
        requestOAuthToken(account.getIdToken(), true);
      } catch (ApiException e) {
        // A failed sign-in is only logged, and the screen stays as it is.
        AppUtils.logWarnDetail(
            "TAG",
            "signInResult:failed code=" + e.getMessage()
        );

        e.printStackTrace();
      }
    }
  }

  /**
   * Fills the form from a Smart Lock credential without signing in; a null credential leaves both
   * fields unchanged, and a null password leaves the password field unchanged.
   */
  public final void onCredentialRetrieved(Credential credential) {
    if (credential != null) {
      AppUtils.logDebugDetail(
          "onCredentialRetrieved",
          "Logging in with Smart Lock user"
      );

      String username = credential.getId().trim();
      usernameField.setText(username);

      String password = credential.getPassword();

      if (password != null) {
        passwordField.setText(password.trim());
      }
    }
  }

  /**
   * A null reply means failure: the form is shown with an error snackbar.
   */
  public final void handleServerConfig(JSONObject response) {
    if (response == null) {
      loginSucceeded = false;
      hideSplashScreen();
      showSnackbar(
          getString(2131952205),
          null, null
      );
    } else {
      // A missing server object or client key throws here and lands in the outer catch with
      // loginSucceeded false.
      try {
        // Get the JSON object containing MLP server values
        JSONObject mlpObject = (JSONObject) response.get("server");

        String mlpMessage;

        // A deep copy through toString, so removing the secrets for the log leaves the real reply
        // intact.
        JSONObject logCopyMLP = new JSONObject(response.toString());

        try {
          JSONObject logCopyMLPS = logCopyMLP.getJSONObject("server");

          // Remove app secret keys
          logCopyMLPS.remove("client_id");
          logCopyMLPS.remove("client_secret");
          logCopyMLP.put("server", logCopyMLPS);

          mlpMessage = logCopyMLP.toString();
        } catch (Exception e) {
          e.printStackTrace();

          mlpMessage = "Null MLP object, or parsing error";
        }

        AppUtils.logDebugDetail("JSONReturn MLP", mlpMessage);

        // Kept both in the static fields and in prefs, so a later onResume can restore them.
        clientId = mlpObject.getString("client_id");
        clientSecret = mlpObject.getString("client_secret");

        loginPrefs.edit().putString(getString(2131952902), clientId).apply();
        loginPrefs.edit().putString(getString(2131952903), clientSecret).apply();

        // Also stores the server addresses and starts fetchUiConfig.
        applyServerConfig(mlpObject);
        CallIdMapper.getString(credentialPrefs, getString(2131952906), null);
        String savedUsername = CallIdMapper.getString(
            loginPrefs, getString(2131952910), null
        );
        String encryptedPassword = CallIdMapper.getString(credentialPrefs, getString(2131952907), null);
        loginProvider = "ALLEGIANT";

        // The refresh token is looked up in secure prefs first and then under the plain prefs key.
        String accessToken = CallIdMapper.getString(credentialPrefs, "accesstoken", null);
        String refreshToken = CallIdMapper.getString(credentialPrefs, "refreshtoken", null);
        if (refreshToken == null) {
          refreshToken = CallIdMapper.getString(loginPrefs, getString(2131952909), null);
        }

        AppUtils.logDebugDetail("LoginFragment", "Refresh token: " + (refreshToken != null ? "present" : "null") +
                ", access token: " + (accessToken != null ? "present" : "null"));

        // Automatic login runs only when secure prefs exist, no login has been attempted and the
        // activity has not disabled it. The order below matters: saved tokens come first, then a
        // pending Google SSO refresh stops here, then a quick password login.
        if (credentialPrefs != null && !loginAlreadyAttempted && !((LoginActivity)getActivity()).autoLoginDisabled) {
          // A token login needs the username and both tokens, and it is skipped while the activity
          // asks for an SSO refresh.
          if (savedUsername != null && accessToken != null && refreshToken != null && !loginAlreadyAttempted && !((LoginActivity)getActivity()).ssoRefreshRequested) {
            AppUtils.logDebugDetail("access token login", "true");
            accessTokenLogin = true;
            new UserSession(
                savedUsername, encryptedPassword, loginProvider, accessToken, refreshToken,
                (LoginActivity) getActivity(), true, false
            );

            showSplashScreen();
            return;
          }

          // For a Google login waiting on an SSO refresh, only the splash is shown and the method
          // returns without setting loginSucceeded.
          if (((LoginActivity)getActivity()).ssoRefreshRequested) {
            if (loginType != null && loginType.equals("google")) {
              showSplashScreen();
              AppUtils.logDebugDetail("LoginFragment", "refreshGoogleSSOToken");
              return;
            }
          }

          // A quick login with the saved password; unlike the token login its seventh argument is
          // false, and the tokens passed may be null.
          if (quickLoginPending && !loginAlreadyAttempted) {
            AppUtils.logDebugDetail("quicklogin", "true");
            accessTokenLogin = true;

            new UserSession(
                savedUsername, encryptedPassword, loginProvider, accessToken, refreshToken,
                (LoginActivity) getActivity(), false, false
            );

            showSplashScreen();
            return;
          }

          // Nothing to log in with, so the form is shown.
          hideSplashScreen();
        } else {
          // Automatic login is blocked; the splash stays only if an SSO flow has already
          // completed.
          if (!ssoCompleted) {
            hideSplashScreen();
          }
        }

        // Reached only when no automatic login started, since those branches return early.
        loginSucceeded = true;
      } catch (Exception e) {
        e.printStackTrace();
        loginSucceeded = false;
      }
    }
  }

  /**
   * Hands the raw reply, the provider flag and the id token to SsoChooseSubscriberFragment, stores
   * it in the activity's subscriberFragment and shows it.
   */
  public final void showSubscriberChooser(JSONObject response) {
    AppUtils.logDebugDetail(
        "Subscriber response",
        "multiple subscribers: " + response.toString()
    );

    Bundle bundle = new Bundle();
    bundle.putString("Subscribers", response.toString());
    bundle.putBoolean("isGoogle", isGoogle);
    bundle.putString("token", idToken);

    SsoChooseSubscriberFragment nextFrag = new SsoChooseSubscriberFragment();
    nextFrag.setArguments(bundle);

    LoginActivity act = (LoginActivity) getActivity();
    act.subscriberFragment = nextFrag;
    act.showFragment(nextFrag);
  }

  /**
   * Completes an SSO login once one subscriber is known, storing the provider and tokens in secure
   * prefs and starting a session without a password. A missing login, access_token or
   * refresh_token key skips the session, but the splash is still shown.
   */
  public final void finishSsoLogin(JSONObject response, LoginActivity loginActivity) {
    AppUtils.logDebugDetail(
        "After SSO Subscriber chosen",
        "LoginFragment"
    );

    // Set first, so handleServerConfig keeps the splash even if the steps below fail.
    ssoCompleted = true;

    try {
      // Fall back to the activity's static context when the fragment has none
      Context ctx;
      if (getContext() != null) {
        ctx = getContext();
      } else {
        ctx = LoginActivity.appContext;
      }
      String uid = response.getString("login");

      // Host config data
      String provider;
      String accessToken;
      String refreshToken;

      provider = loginProvider;
      accessToken = response.getString("access_token");
      refreshToken = response.getString("refresh_token");

      // Failing to store the tokens does not stop the login; the session is still created.
      try {
        if (credentialPrefs == null) {
          credentialPrefs = CallIdMapper.getSecurePreferences(getContext());
        }

        credentialPrefs.edit().putString(ctx.getString(2131952906), provider).apply();

        credentialPrefs.edit().putString("accesstoken", accessToken).apply();

        credentialPrefs.edit().putString("refreshtoken", refreshToken).apply();
      } catch (Exception e) {
        e.printStackTrace();
      }

      new UserSession(
          uid, null, provider, accessToken, refreshToken, loginActivity, true, false
      );
    } catch (Exception e) {
      e.printStackTrace();
    }

    showSplashScreen();

  }

  /**
   * A null reply shows an error snackbar. A reply that has a subscribers key opens the chooser,
   * scope no_subscriber goes to the activity's handler, and any other scope is treated as a single
   * subscriber; a reply with neither key throws and is only printed.
   */
  public final void handleSubscriberResponse(JSONObject response) {
    // Check if the Subscribers list has a result
    if (response == null) {
      showSnackbar(getString(2131952478),
          null, null
      );
    } else {
      try {
        if (response.has("subscribers")) {
          showSubscriberChooser(response);

        } else {
          Object scope = response.get("scope");
          if (scope.equals("no_subscriber")) {

            ((LoginActivity) getActivity()).handleNoSubscriber(
                idToken, false, isGoogle
            );
          } else {

            AppUtils.logDebugDetail(
                "Subscriber response",
                "one subscriber"
            );

            finishSsoLogin(response, (LoginActivity) getActivity());
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Exchanges an Office or Google id token for app tokens. The grant_type is "google" or "office".
   * The replies go to the LoginFragmentCallback callbacks with tags 3 to 5.
   */
  public final void requestOAuthToken(String token, boolean isGoogle) {
    // clientId and clientSecret must already be loaded, either from prefs in onResume or by
    // handleServerConfig.
    HashMap params = new HashMap<>();
    String type = "office";
    if (isGoogle) {
      type = "google";
    }
    params.put("grant_type", type);
    params.put("client_id", clientId);
    params.put("client_secret", clientSecret);
    params.put("idtoken", token);
    VolleyUtility.sendGsonRequest(getContext(),
            TextJoiner.join(new StringBuilder(), UserSession.instance.apiBaseUrl, "oauth2/token/"),
            params, new LoginFragmentCallback(this, 3),
            new LoginFragmentCallback(this, 4), new LoginFragmentCallback(this, 5)
    );
  }

  /**
   * Adds a wildcard domain and config_name and json format to the params and sends them to
   * apiBaseUrl itself; replies go to callback tags 6 to 8.
   */
  public final void fetchUiConfig() {
    HashMap params = com.microsoft.graph.models.a_2.l(
        "object", "uiconfig",
        "action", "read"
    );
    params.put("domain", "*");
    params.put("config_name", "*");
    params.put("format", "json");
    VolleyUtility.sendGsonRequest(getContext(), UserSession.instance.apiBaseUrl, params,
            new LoginFragmentCallback(this, 6),
            new LoginFragmentCallback(this, 7), new LoginFragmentCallback(this, 8)
    );
  }

  /**
   * Copies each optional server setting that is present into UserSession and prefs, and absent
   * keys keep their old values. fetchUiConfig runs only if nothing before it threw.
   */
  public final void applyServerConfig(JSONObject response) {
    try {
      if (response.has("client_secret")) {
        UserSession.instance.clientSecret = response.getString("client_secret");
        loginPrefs.edit().putString(getString(2131952903), UserSession.instance.clientSecret).apply();
      }

      if (response.has("client_id")) {
        UserSession.instance.clientId = response.getString("client_id");
        loginPrefs.edit().putString(getString(2131952902), UserSession.instance.clientId).apply();
      }

      if (response.has("ns_api_hostname")) {
        ApiClient.baseUrl = "https://" +
              response.getString("ns_api_hostname").replaceAll(" ", "");
        UserSession.instance.apiHostname = response.getString("ns_api_hostname");

        UserSession.instance.apiBaseUrl = "https://" +
              response.getString("ns_api_hostname").replaceAll(" ", "") + "/ns-api/";
        // Saved so that onResume can restore the base URL before host config returns.
        loginPrefs.edit().putString("api_hostname", UserSession.instance.apiBaseUrl).apply();
        credentialPrefs.edit().putString("Unformatted domain", response.getString(
            "ns_api_hostname"
        )).apply();

      }

      if (response.has("srv_record")) {
        // The SRV record may carry a port after a colon
        String rawResponse = response.getString("srv_record");
        // Splits at the first colon, so "srv:5060" gives server "srv" and port "5060"; with no
        // colon the stored port is left unchanged.
        if (rawResponse.contains(":")) {
          UserSession.instance.registrationServer = rawResponse.substring(
              0,
              rawResponse.indexOf(':')
          );

          UserSession.instance.registrationPort = rawResponse.substring(
              rawResponse.indexOf(':') + 1
          );
        } else {
          UserSession.instance.registrationServer = rawResponse;
        }
      }

      // Fetch the uiConfig
      fetchUiConfig();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Gates the password action, onResume and startOfficeLogin.
   */
  public final boolean shouldShowMlpDialog() {
    if (loginPrefs == null) {
      loginPrefs =
          getActivity()
              .getSharedPreferences(getString(2131952905),
              Context.MODE_PRIVATE
          );
    }
    // A missing flag counts as not accepted.
    return !CallIdMapper.getBoolean(loginPrefs, "accepted_mlp_dialog", false);
  }

  /**
   * Reopens secure prefs if needed and fixes the provider; only when the fragment is resumed does
   * it show loading and refetch host config.
   */
  public static void enterAllegiantMode(LoginFragment fragment, boolean isResumed) {
    if (fragment.credentialPrefs == null) {
      try {
        fragment.credentialPrefs = CallIdMapper.getSecurePreferences(fragment.getContext());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    CallIdMapper.getString(fragment.credentialPrefs, fragment.getString(2131952906), null);
    loginProvider = "ALLEGIANT";


    if (isResumed) {
      fragment.loadingLayout.setVisibility(View.VISIBLE);
      fragment.fetchHostConfig();
    }
  }

  /**
   * Writes the fixed provider under the provider key; credentialPrefs must be non-null.
   */
  public final void saveLoginType() {
    credentialPrefs.edit().putString(
        getString(2131952906),
        "ALLEGIANT"
    ).apply();
  }

  /**
   * Starts the Office SSO flow once the MLP dialog is accepted. The attempt is marked so that
   * handleServerConfig will not log in automatically, and login_type is saved as office.
   */
  public static void startOfficeLogin(LoginFragment fragment, boolean isInitialCall) {
    if (fragment.getActivity() != null) {
      if (fragment.shouldShowMlpDialog()) {
        fragment.showMlpDialog();
      } else {
        fragment.loadingLayout.setVisibility(View.VISIBLE);

        fragment.isGoogle = false;
        fragment.loginAlreadyAttempted = true;

        fragment.loginPrefs.edit().putString("login_type", "office").apply();

        // Creates the single-account client asynchronously from a config resource;
        // LoginAppCreatedListener carries the flow on and receives isInitialCall.
        PublicClientApplication.createSingleAccountPublicClientApplication(
            fragment.getActivity(),
            2131886081,
            new LoginAppCreatedListener(
                fragment,
                isInitialCall
            )
        );
      }
    }
  }

  /**
   * Builds a three-button dialog whose message is a body string, a blank line and a link text
   * shown at 75% size; the buttons go to LoginDialogListener tags 0 to 2.
   */
  public static void showTermsDialog(LoginFragment fragment) {
    if (fragment.getContext() != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
      builder.setTitle(fragment.getString(2131952242));

      String linkText = fragment.getString(2131952354);
      String message = fragment.getString(2131951880) + "\n\n" + linkText;

      // The span bounds come from the first occurrence of linkText in the message, which is inside
      // the body if the body itself contains that text.
      int start = message.indexOf(linkText);
      int end = linkText.length() + start;
      SpannableString spanText = new SpannableString(message);
      RelativeSizeSpan style = new RelativeSizeSpan(0.75f);
      spanText.setSpan(style, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      builder.setMessage(spanText);

      builder.setCancelable(true);

      builder.setPositiveButton(fragment.getString(2131952033), new LoginDialogListener(fragment, 0));

      builder.setNegativeButton(
          fragment.getString(2131952704),
          new LoginDialogListener(fragment, 1)
      );

      String neutralText = fragment.getString(2131952731);
      LoginDialogListener neutralListener = new LoginDialogListener(fragment, 2);
      builder.setNeutralButton(neutralText, neutralListener);

      AlertDialog dialog = builder.create();

      // The buttons are recolored after show(), once the dialog has created them.
      dialog.show();

      dialog
          .getButton(DialogInterface.BUTTON_POSITIVE)
          .setTextColor(ContextCompat.getColor(fragment.getContext(), 2131099832));

      dialog
          .getButton(DialogInterface.BUTTON_NEGATIVE)
          .setTextColor(ContextCompat.getColor(fragment.getContext(), 2131099832));

      dialog
          .getButton(DialogInterface.BUTTON_NEUTRAL)
          .setTextColor(ContextCompat.getColor(fragment.getContext(), 2131099832));
    }
  }

  /**
   * Shows the MLP dialog; the positive button goes to LoginDialogListener tag 4 and the negative
   * one to tag 3.
   */
  public final void showMlpDialog() {
    if (getContext() != null) {

      if (loginDialog == null || !loginDialog.isShowing()) {
        AlertDialog.Builder mlpBuilder = new AlertDialog.Builder(getContext());
        mlpBuilder.setTitle(getString(2131952353));

        mlpBuilder.setMessage(getString(2131952352));

        mlpBuilder.setPositiveButton(
            2131951670,
            new LoginDialogListener(this, 4)
        );

        mlpBuilder.setNegativeButton(
            2131951960,
            new LoginDialogListener(this, 3)
        );

        // Not cancelable, so the user has to pick a button.
        mlpBuilder.setCancelable(false);

        loginDialog = mlpBuilder.create();
        loginDialog.show();

        loginDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), 2131099832));
        loginDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), 2131099832));
      }
    }
  }

  public final void saveSmartLockCredential() {
    String username = CallIdMapper.getString(loginPrefs, getString(2131952910), null);

    String password = CallIdMapper.getString(credentialPrefs, getString(2131952907), null);

    // Only a non-empty username and password are saved; completion goes to LoginFragmentCallback
    // tag 2.
    if (username != null && !username.equals("") && password != null && !password.equals("")) {
      Credential credential = new Credential.Builder(username).setPassword(password).build();

      // Hand the credential to the Smart Lock client and listen for the result
      credentialsClient.save(credential).addOnCompleteListener(new LoginFragmentCallback(this, 2));
    }
  }

  /**
   * With no provider it returns silently and nothing changes on screen.
   */
  public final void fetchHostConfig() {
    if (loginProvider == null || loginProvider.equals("")) {
      return;
    }

    // The provider becomes the session's hostId before HostConfigRequest runs with callback tags 0
    // to 2.
    UserSession.instance.hostId = loginProvider;

    HostConfigRequest.fetch(
        getContext(), new LoginFragmentCallback(this, 0), new LoginFragmentCallback(this, 1),
        new LoginFragmentCallback(this, 2)
    );
  }

  /**
   * Loading state: hides splashLayout, shows the logo and brings the progress bar to the front.
   */
  public final void showSplashScreen() {
    splashLayout.setVisibility(View.GONE);
    logoView.setVisibility(View.VISIBLE);
    if (progressBar != null) {
      progressBar.bringToFront();
      progressBar.setVisibility(View.VISIBLE);
    }

    // A missing activity or view makes hiding the keyboard throw, which is only printed.
    try {
      ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The reverse of showSplashScreen. It sets the same views through the activity's lookup and
   * again through the fragment's fields, checking only the progress bar and logo for null.
   */
  public final void hideSplashScreen() {
    AppUtils.logDebugDetail("LoginFragment", "hideSplashScreen");
    if (getActivity() != null) {
      final LoginActivity act = (LoginActivity) getActivity();
      act.findViewById(2131362723).setVisibility(View.VISIBLE);
      act.findViewById(2131363314).setVisibility(View.GONE);
    }

    if (progressBar != null) progressBar.setVisibility(View.GONE);
    if (logoView != null) logoView.setVisibility(View.GONE);

    ( splashLayout).bringToFront();
    ( splashLayout).setVisibility(View.VISIBLE);
  }

  /**
   * No text means no snackbar. With both a label and a callback it is indefinite (-2) and kept in
   * snackbar; otherwise it is short (-1) and not kept.
   */
  public final void showSnackbar(
      String snackbarText, String buttonText,
      LoginFragmentClickListener callback
  ) {
    // Create new snackbar
    if (snackbarText != null) {
      if (buttonText != null && callback != null) {
        Snackbar actionSnackbar = Snackbar.make(
            snackbarContainer, snackbarText, -2
        );

        actionSnackbar.setAction(buttonText, callback);
        snackbar = actionSnackbar;
        actionSnackbar.show();
      } else {
        Snackbar.make(
            snackbarContainer, snackbarText, -1
        ).show();
      }
    }
  }

  /**
   * Handles a token reply body; a null body is ignored. A parse failure shows the form with an
   * error snackbar.
   */
  @Override
  public final void onComplete(int tag, Object parent, String something) {
    if (something != null) {
      AppUtils.logDebug("Volley Response Tokens is not null, calling finishLogin");

      try {
        // Expect to receive the tokens for the user
        JSONObject responseJson = new JSONObject(
            something
        );

        String uid = responseJson.getString("uid");

        String provider;
        // Uses loginProvider when it is set, otherwise the provider saved in secure prefs.
        if (loginProvider != null && !loginProvider.equals("")) {
          provider = loginProvider;
        } else {
          provider = CallIdMapper.getString(credentialPrefs, getString(2131952906), null);
        }

        String accessToken = responseJson.getString("access_token");
        String refreshToken = responseJson.getString("refresh_token");

        // A failure to store the tokens is only printed; the session still starts.
        try {
          if (credentialPrefs == null) {
            credentialPrefs = CallIdMapper.getSecurePreferences(getContext());
          }

          credentialPrefs.edit().putString(getString(2131952906), provider).apply();

          credentialPrefs.edit().putString("accesstoken", accessToken).apply();

          credentialPrefs.edit().putString("refreshtoken", refreshToken).apply();
        } catch (Exception e) {
          e.printStackTrace();
        }

        // A token session with no password, like finishSsoLogin.
        new UserSession(
            uid, null, provider, accessToken, refreshToken, (LoginActivity) getActivity(), true, false
        );

      } catch (Exception e) {
        e.printStackTrace();

        hideSplashScreen();
        showSnackbar(
            getString(2131952742), null,
            null
        );
      }
    }
  }

  /**
   * Receives a VolleyError; with no error or no network response it returns without any change on
   * screen.
   */
  @Override
  public final void onSuccess(VolleyError volleyError, int parent, Object tag) {
    if (volleyError == null) {
      return;
    }

    NetworkResponse networkResponse = volleyError.networkResponse;
    if (networkResponse == null) {
      return;
    }

    Map headers = networkResponse.headers;
    if (headers != null) {
      LogFormatter.logWithHeaders(volleyError, new StringBuilder(), " ", headers, "Volley Error Tokens");
    } else {
      if (volleyError.getMessage() != null) {
        AppUtils.logErrorDetail(
            "Volley error tokens",
            volleyError.getMessage()
        );
      }
    }

    // Any logged failure returns to the form with an error snackbar.
    hideSplashScreen();
    showSnackbar(
        getString(2131952742), null, null
    );
  }

  /**
   * Only logs the status code followed by the headers; nothing changes on screen.
   */
  @Override
  public final void onError(NetworkResponse networkResponse, int parent) {
    AppUtils.logDebugDetail(
        "Volley response code token refresh",
        ((networkResponse.statusCode) + networkResponse.headers.toString())
    );
  }

  /**
   * Saves the trimmed username to prefs but returns the untrimmed text, so callers trim it again;
   * if anything throws it returns "".
   */
  public final String saveAndGetUsername() {
    String responseString = "";
    try {
      SharedPreferences sharedPref;
      sharedPref = getActivity().getSharedPreferences(getString(2131952905), Context.MODE_PRIVATE);
      sharedPref.edit().putString(getString(2131952910), usernameField.getText().toString().trim()).apply();
      responseString = usernameField.getText().toString(); } catch (Exception e) {
        e.printStackTrace();
      }

    return responseString;
  }



}
