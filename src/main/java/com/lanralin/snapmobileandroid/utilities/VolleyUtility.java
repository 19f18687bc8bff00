package com.lanralin.snapmobileandroid.utilities;

import preferences.PrefsUtil;

import app.calllog.ContactFragment;
import app.calllog.VoicemailFragment;
import auth.ServiceManager;
import handlers.ResponseHandler;
import googleapi.PendingResultHolder;
import googleapi.SignInApiClient;
import googleapi.SilentSignInListener;
import googleapi.StatusPendingResult;
import shared.ConfigHolder;
import apisettings.ApiSettings;
import apis.ApiDescriptor;
import authapi.AuthApis;
import signin.SignInClient;
import signin.SignInResult;
import signinstore.SignInHelper;
import signinstore.SignInStorage;
import signinstore.SilentSignInRequest;
import logging.Logger;
import tasks.Task;
import session.DataReloader;
import session.SyncManager;
import app.callhistory.UserSession;
import voicemail.VoicemailLoader;
import app.chat.MfaRequest;
import app.activity.listeners.CallManager;

import api.ApiClient;
import repository.ContactRepository;
import authhandlers.AuthRefreshHandler;
import secureprefs.KeyStoreProvider;
import secureprefs.PrefsEditor;
import network.RequestQueue;
import network.RetryPolicy;
import requests.VolleyRequest;
import app.cert.AuthRefreshErrorListener;
import app.logging.AppUtils;
import text.TextJoiner;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.objects.ConversationSync;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;
import com.lanralin.snapmobileandroid.objects.RequestData;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.AccountParams;

/**
 * Static helpers for the shared request queue, token refresh, and logout. pendingRequests holds
 * requests waiting for new tokens.
 */
public final class VolleyUtility {
    public static RequestQueue requestQueue;
    public static VolleyUtility instance;
    public static final ArrayList pendingRequests = new ArrayList();

    /**
     * Password and office logins cannot sign in silently, so they go straight to login; other
     * types try Google silent sign-in and exchange the ID token.
     */
    public static void signInSilently(Context context) {
        if (context != null) {
            String loginType = PrefsUtil.getString(context.getSharedPreferences(context.getString(R.string.preference_file_key), 0), "login_type", null);
            if (loginType != null && (loginType.equals("password") || loginType.equals("office"))) {
                kickToLogin(context);
            } else {
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
                // Build sign-in options that request an ID token, based on the default options
                GoogleSignInOptions defaultOptions = GoogleSignInOptions.v;
                new HashSet<>();
                new HashMap<>();
                com.bumptech.glide.d_2.i(defaultOptions);
                ArrayList scopes = defaultOptions.d;
                HashSet scopeSet = new HashSet<>(scopes);
                boolean codeRequested = defaultOptions.k;
                boolean forceCode = defaultOptions.n;
                String serverClientId = defaultOptions.p;
                Account account = defaultOptions.e;
                String hostedDomain = defaultOptions.q;
                HashMap extensions = GoogleSignInOptions.q(defaultOptions.r);
                String logSessionId = defaultOptions.t;
                scopeSet.add(GoogleSignInOptions.w);
                com.bumptech.glide.d_2.f("");
                // Passes only when no server client id was set on the defaults, since "" is used
                // below.
                com.bumptech.glide.d_2.c("two different server client ids provided", serverClientId == null || serverClientId.equals(""));
                // When scope z is present, scope y is dropped so the two are never requested
                // together.
                if (scopeSet.contains(GoogleSignInOptions.z)) {
                    Scope scopeToDrop = GoogleSignInOptions.y;
                    if (scopeSet.contains(scopeToDrop)) {
                        scopeSet.remove(scopeToDrop);
                    }
                }
                if (account == null || !scopeSet.isEmpty()) {
                    scopeSet.add(GoogleSignInOptions.x);
                }
                ArrayList scopeList = new ArrayList<>(scopeSet);
                GoogleSignInOptions options = new GoogleSignInOptions(3, scopeList, account, true, codeRequested, forceCode, "", hostedDomain, extensions, logSessionId);
                ConfigHolder mapper = new ConfigHolder(5);
                Looper mainLooper = Looper.getMainLooper();
                ApiSettings settings = new ApiSettings(mapper, mainLooper);
                ApiDescriptor signInApi = AuthApis.signInApi;
                SignInClient client = new SignInClient(context, null, signInApi, options, settings);
                SignInApiClient apiClient = client.apiClient;
                Context clientContext = client.context;
                GoogleSignInOptions clientOptions = (GoogleSignInOptions) client.options;
                boolean signInUnavailable = client.getSignInMode() == 3;
                Logger logger = SignInHelper.logger;
                logger.debug("silentSignIn()");
                logger.debug("getEligibleSavedSignInResult()");
                com.bumptech.glide.d_2.i(clientOptions);
                SignInStorage storage = SignInStorage.getInstance(clientContext);
                GoogleSignInOptions savedOptions;
                synchronized (storage) {
                    savedOptions = storage.savedOptions;
                }
                // A saved result is reused only if it matches the requested account and scopes and is not about to expire
                SignInResult savedResult;
                if (savedOptions != null) {
                    Account savedAccount = savedOptions.e;
                    Account requestedAccount = clientOptions.e;
                    if ((savedAccount == null ? requestedAccount == null : savedAccount.equals(requestedAccount)) && !clientOptions.k
                            && (!clientOptions.g || savedOptions.g && com.bumptech.glide.c_2.k(clientOptions.p, savedOptions.p))) {
                        ArrayList savedScopeList = savedOptions.d;
                        ArrayList savedScopeCopy = new ArrayList<>(savedScopeList);
                        Set savedScopes = new HashSet<>(savedScopeCopy);
                        ArrayList requestedScopeList = clientOptions.d;
                        ArrayList requestedScopeCopy = new ArrayList<>(requestedScopeList);
                        if (savedScopes.containsAll(new HashSet<>(requestedScopeCopy))) {
                            SignInStorage accountStorage = SignInStorage.getInstance(clientContext);
                            GoogleSignInAccount savedSignInAccount;
                            synchronized (accountStorage) {
                                savedSignInAccount = accountStorage.savedAccount;
                            }
                            // The saved account is reused only if its expiry, in seconds, is more
                            // than 300 s ahead; e.g. expiry 10000 is accepted until now reaches
                            // 9700.
                            if (savedSignInAccount != null && System.currentTimeMillis() / 1000L < savedSignInAccount.q + -300L) {
                                Status status = Status.k;
                                savedResult = new SignInResult(savedSignInAccount, status);
                            } else {
                                savedResult = null;
                            }
                        } else {
                            savedResult = null;
                        }
                    } else {
                        savedResult = null;
                    }
                } else {
                    savedResult = null;
                }
                PendingResultHolder pendingResult;
                if (savedResult != null) {
                    logger.debug("Eligible saved sign in result found");
                    BasePendingResult result = new StatusPendingResult(apiClient, 1);
                    result.Q(savedResult);
                    pendingResult = new PendingResultHolder(result);
                } else if (signInUnavailable) {
                    Status status = new Status(4, null, null, null);
                    SignInResult failedResult = new SignInResult(null, status);
                    BasePendingResult result = new StatusPendingResult(apiClient, 1);
                    result.Q(failedResult);
                    pendingResult = new PendingResultHolder(result);
                } else {
                    logger.debug("trySilentSignIn()");
                    SilentSignInRequest signInRequest = new SilentSignInRequest(apiClient, clientContext, clientOptions);
                    apiClient.dispatcher.dispatch(0, signInRequest);
                    pendingResult = new PendingResultHolder(signInRequest);
                }
                Task task = AppUtils.toTask(pendingResult, SignInClient.resultConverter);
                // A cached result finishes at once; otherwise the listener handles completion
                // later.
                if (task.isSuccessful()) {
                    String idToken = ((GoogleSignInAccount) task.getResult()).e;
                    sharedPreferences.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();
                    if (instance == null) {
                        instance = new VolleyUtility();
                    }
                    instance.requestGoogleTokens(context, idToken);
                } else {
                    task.addOnCompleteListener(new SilentSignInListener(sharedPreferences, context));
                }
            }
        }
    }

    /**
     * Exchanges a Google ID token for API tokens at <host>oauth2/token/; the session hostname wins
     * over the stored one when not empty.
     */
    public final void requestGoogleTokens(Context context, String idToken) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
        String username = PrefsUtil.getString(preferences, context.getString(R.string.username), null);
        String apiHost = UserSession.getApiHostname() != null && !UserSession.getApiHostname().equals("") ? UserSession.getApiHostname()
                : PrefsUtil.getString(preferences, "api_hostname", null);
        String clientId = PrefsUtil.getString(preferences, context.getString(R.string.client_id), "");
        String clientSecret = PrefsUtil.getString(preferences, context.getString(R.string.client_secret), "");
        String tokenUrl = com.microsoft.graph.models.a_2.c(apiHost, "oauth2/token/");
        HashMap params = com.microsoft.graph.models.a_2.l("grant_type", "google", "client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("idtoken", idToken);
        params.put("username", username);
        // Only the key names are logged, keeping the secret and token values out of logs.
        AppUtils.logDebugDetail("Volley token refresh params", params.keySet().toString());
        // Skipped silently when the host is missing, which leaves just "oauth2/token/" or a "null"
        // in the URL.
        if (isValidUrl(tokenUrl)) {
            if (requestQueue == null) {
                requestQueue = ApiClient.createRequestQueue(context);
            }
            AuthRefreshHandler authRefreshHandler = new AuthRefreshHandler(this, context);
            ContactRepository contactRepository = new ContactRepository(this, context, 6);
            AuthenticatedRequest authenticatedRequest = new AuthenticatedRequest(this, tokenUrl, authRefreshHandler, contactRepository, params, context);
            authenticatedRequest.retryPolicy = createRetryPolicy();
            requestQueue.add(authenticatedRequest);
        }
    }

    public static RetryPolicy createRetryPolicy() {
        // All requests share this 3000 ms policy.
        return new RetryPolicy(3000);
    }

    public static String getUserAgent(Context context) {
        String versionName;
        // On failure the version is empty, so the agent still builds.
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }

        StringBuilder builder = com.microsoft.graph.models.a_2.j("Acme Dialer+ ", versionName, " ");
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it.
        String deviceName = model.startsWith(manufacturer) ? PrefsUtil.capitalize(model) : PrefsUtil.capitalize(manufacturer) + " " + model;

        return builder.append(PrefsUtil.buildDeviceLabel(Build.DEVICE, model, deviceName)).toString();
    }

    /**
     * An mfa_required scope carries no tokens, so it returns before reading them; any missing
     * field ends in the catch with nothing stored.
     */
    public static void handleTokenResponse(Context context, JSONObject response, boolean flushPending) {
        try {
            if (response.getString("scope").equals("mfa_required")) {
                if (LoginActivity.isMfaRequired()) {
                    LoginActivity.mfaHandler.handleMfa(response);
                    return;
                }
                return;
            }
            String accessToken = response.getString("access_token");
            String refreshToken = response.getString("refresh_token");
            // Tokens go into memory first, then to secure prefs when available.
            ApiClient.accessToken = accessToken;
            ApiClient.refreshToken = refreshToken;
            AppUtils.logDebugDetail("VolleyUtility", "New refresh token received");
            KeyStoreProvider securePrefs = PrefsUtil.getSecurePrefs(context);
            if (securePrefs != null) {
                PrefsEditor accessEditor = (PrefsEditor) securePrefs.edit();
                accessEditor.putString("accesstoken", accessToken);
                accessEditor.apply();
                PrefsEditor refreshEditor = (PrefsEditor) securePrefs.edit();
                refreshEditor.putString("refreshtoken", refreshToken);
                refreshEditor.apply();
            }
            // Replays queued requests only after the new access token is in place.
            if (flushPending) {
                flushPendingRequests(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isValidUrl(String str) {
        // Rejects empty URLs, bare paths with no host, and any URL containing "null" from a
        // missing value.
        return (str == null || str.equals("") || str.equals("oauth2/token/") || str.equals("/ns-api/") || str.contains("null")) ? false : true;
    }

    public static void kickToLogin(Context context) {
        AppUtils.logDebugDetail("VolleyUtility", "kickToLoginCalled");

        // Logout is postponed while a call is active or the app is neither in background state nor
        // running the service; the caller is not told.
        if ((CallManager.getCore() != null && CallManager.getInstance().core.getCallsNb() != 0) || (!LinphoneActivity.X() && !LinphoneService.t)) {
            AppUtils.logErrorDetail("VolleyUtility", "Active call detected or app in foreground! Not kicking to Login yet...");
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        sharedPreferences.edit().putBoolean("logged_in", false).apply();
        pref.edit().putBoolean("loggedin", false).apply();

        // Clearing secure prefs may throw when they are unavailable; the logout continues
        // regardless.
        try {
            KeyStoreProvider securePrefs = PrefsUtil.getSecurePrefs(context);
            PrefsEditor accessEditor = (PrefsEditor) securePrefs.edit();
            accessEditor.putString("accesstoken", null);
            accessEditor.apply();
            PrefsEditor refreshEditor = (PrefsEditor) securePrefs.edit();
            refreshEditor.putString("refreshtoken", null);
            refreshEditor.apply();
            SharedPreferences.Editor accountTypeEditor = securePrefs.edit();
            String accountTypeKey = context.getString(R.string.pref_account_type);
            PrefsEditor accountEditor = (PrefsEditor) accountTypeEditor;
            accountEditor.putString(accountTypeKey, null);
            accountEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pref.edit().putString("username", null).apply();
        context.stopService(new Intent(context, MyFirebaseMessagingService.class));

        UserSession.logout(context.getApplicationContext());

        SharedPreferences.Editor editor = pref.edit();
        editor.remove(context.getString(R.string.pref_account_type));
        editor.apply();

        LinphoneService.e();

        // Turns off SIP registration on the default account; requireNonNull throws if there is
        // none.
        if (CallManager.getCore() != null) {
            org.linphone.core.Account defaultAccount = CallManager.getCore().getDefaultAccount();
            Objects.requireNonNull(defaultAccount);
            AccountParams params = defaultAccount.getParams().clone();
            params.setRegisterEnabled(false);
            org.linphone.core.Account currentDefaultAccount = CallManager.getCore().getDefaultAccount();
            Objects.requireNonNull(currentDefaultAccount);
            currentDefaultAccount.setParams(params);
        }

        ContactFragment.loadState = 1;

        // Cancel every request still held by the queue
        RequestQueue queue = requestQueue;
        if (queue != null) {
            synchronized (queue.currentRequests) {
                for (VolleyRequest request : (HashSet<VolleyRequest>) queue.currentRequests) {
                    // Canceled requests lose their listeners so no callback fires after logout.
                    synchronized (request.lock) {
                        request.canceled = true;
                        request.errorListener = null;
                    }
                    synchronized (request.listenerLock) {
                        request.listener = null;
                    }
                }
            }
        }

        // Queued replays are dropped; they would run with the cleared credentials.
        if (pendingRequests != null) {
            pendingRequests.clear();
        }

        try {
            context.startActivity(new Intent(context, LoginActivity.class));
        } catch (Exception e) {
            AppUtils.logDebugDetail("VolleyUtility", "Cannot kick to LoginActivity, but deleted all tokens and login info");
            e.printStackTrace();
        }
    }

    /**
     * Replays every request that failed with Invalid Scope through sendRequestWithRetry, clears
     * the list, then reloads chats, voicemail folders 0, 1, 2 and open conversations.
     */
    public static void flushPendingRequests(Context context) {
        if (context != null) {
            ArrayList requests = pendingRequests;
            // Requests added during this loop would make iteration throw, since the list is
            // cleared only afterwards.
            for (RequestData requestData : (ArrayList<RequestData>) requests) {
                if (requestData != null) {
                    int code = requestData.code;
                    Object payload = requestData.payload;
                    sendRequestWithRetry(context, requestData.url, requestData.params, requestData.resultCallback, requestData.successListener, requestData.errorListener, code, payload);
                }
            }
            // Cleared after the loop, so entries re-added by the replays are lost too.
            requests.clear();
            ConversationSync.sync(context);
            SyncManager syncManager = SyncManager.getInstance();
            ConfigHolder.getInstance();
            syncManager.sync(context, ConfigHolder.current);
            VoicemailFragment.newFolderLoaded = false;
            VoicemailFragment newFragment = VoicemailFragment.getInstance();
            if (newFragment != null) {
                newFragment.reloadFolder(0);
            }
            VoicemailLoader.getInstance().load(context, "vmail/new", "false");
            VoicemailFragment.savedFolderLoaded = false;
            VoicemailFragment savedFragment = VoicemailFragment.getInstance();
            if (savedFragment != null) {
                savedFragment.reloadFolder(1);
            }
            VoicemailLoader.getInstance().load(context, "vmail/save", "false");
            VoicemailFragment.trashFolderLoaded = false;
            VoicemailFragment trashFragment = VoicemailFragment.getInstance();
            if (trashFragment != null) {
                trashFragment.reloadFolder(2);
            }
            VoicemailLoader.getInstance().load(context, "trash", "false");
            DataReloader.getInstance().reload();
            if (ChatAndSMSDetailsFragment.instance != null) {
                ChatAndSMSDetailsFragment.messageCount = 0;
                ConversationMessageLoader messageLoader = ConversationMessageLoader.getInstance();
                String sessionId = ChatAndSMSDetailsFragment.sessionId;
                messageLoader.loadMessages(ChatAndSMSDetailsFragment.messageCount, sessionId, true);
            }
            if (ChatAndSmsDetailsBubbleActivity.instance != null) {
                ChatAndSmsDetailsBubbleActivity.messageCount = 0;
                ConversationMessageLoader messageLoader = ConversationMessageLoader.getInstance();
                String sessionId = ChatAndSmsDetailsBubbleActivity.sessionId;
                messageLoader.loadMessages(ChatAndSmsDetailsBubbleActivity.messageCount, sessionId, true);
            }
            VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
            if (voicemailFragment != null) {
                voicemailFragment.updateState(0, 2);
                voicemailFragment.updateState(1, 2);
                voicemailFragment.updateState(2, 2);
            }
        }
    }

    /**
     * Falls back to the stored token only when the in-memory one is null or empty.
     */
    public static void loadAccessToken(Context context) {
        String token = ApiClient.accessToken;
        if (token == null || token.equals("")) {
            KeyStoreProvider securePrefs = PrefsUtil.getSecurePrefs(context);
            if (securePrefs != null) {
                ApiClient.accessToken = PrefsUtil.getString(securePrefs, "accesstoken", "");
            }
        }
    }

    public static void sendGsonRequest(Context context, String url, HashMap params, ResultCallback callback, SuccessListener successListener, ErrorListener errorListener) {
        if (context != null && callback != null && successListener != null && errorListener != null) {
            if (isValidUrl(url)) {
                if (requestQueue == null) {
                    requestQueue = ApiClient.createRequestQueue(context);
                }
                loadAccessToken(context);
                CallbackWrapper callbackWrapper = new CallbackWrapper(callback, 0);
                com.google.gson.internal.bind.h_2 gsonDeserializer = new com.google.gson.internal.bind.h_2(14, successListener);
                AuthenticatedRequest request = new AuthenticatedRequest(url, callbackWrapper, gsonDeserializer, params, context, errorListener);
                request.retryPolicy = createRetryPolicy();
                requestQueue.add(request);
            }
        }
    }

    /**
     * pending controls whether queued requests are replayed after a successful refresh.
     */
    public static void refreshTokens(Context context, boolean pending) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        KeyStoreProvider securePrefs = PrefsUtil.getSecurePrefs(context);
        String clientId = PrefsUtil.getString(pref, context.getString(R.string.client_id), "");
        String clientSecret = PrefsUtil.getString(pref, context.getString(R.string.client_secret), "");
        // Without secure prefs the refresh token is sent as null.
        String refreshToken = securePrefs != null ? PrefsUtil.getString(securePrefs, "refreshtoken", "") : null;
        String username = PrefsUtil.getString(pref, context.getString(R.string.username), "");
        String tokenUrl = (ApiClient.baseUrl != null && !ApiClient.baseUrl.equals(""))
                ? TextJoiner.join(new StringBuilder(), ApiClient.baseUrl, "oauth2/token/")
                : com.microsoft.graph.models.a_2.c(PrefsUtil.getString(pref, context.getString(R.string.api_host), ""), "oauth2/token/");

        // No base URL and no stored host; nothing to call.
        if (tokenUrl.equals("oauth2/token/")) {
            return;
        }

        HashMap params = com.microsoft.graph.models.a_2.l("grant_type", "refresh_token", "client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("refresh_token", refreshToken);
        params.put("username", username);

        AppUtils.logDebugDetail("VolleyUtility", "Refreshing tokens with params: " + params.keySet());

        if (requestQueue == null) {
            requestQueue = ApiClient.createRequestQueue(context);
        }

        if (isValidUrl(tokenUrl)) {
            AppUtils.logDebugDetail("VolleyUtility", "Fetching new auth tokens with params: " + params.keySet());
            ServiceManager listener = new ServiceManager(context, pending);
            AuthRefreshErrorListener errorListener = new AuthRefreshErrorListener(context, 7);
            MfaRequest request = new MfaRequest(tokenUrl, listener, errorListener, params, context);
            request.retryPolicy = createRetryPolicy();
            requestQueue.add(request);
        }
    }

    /**
     * Requests built here can be queued for replay on an Invalid Scope 401, with code -1 and no
     * payload.
     */
    public static void sendRequest(Context context, String url, HashMap params, ResultCallback resultCallback, SuccessListener successListener, ErrorListener errorListener) {
        if (context != null && resultCallback != null && successListener != null && errorListener != null) {
            if (isValidUrl(url)) {
                if (requestQueue == null) {
                    requestQueue = ApiClient.createRequestQueue(context);
                }
                loadAccessToken(context);
                RequestData requestData = new RequestData(url, params, resultCallback, successListener, errorListener, -1, null);
                CallbackWrapper callbackWrapper = new CallbackWrapper(resultCallback, 1);
                ObjectHolder objectHolder = new ObjectHolder(requestData, successListener, context);
                ScopedApiRequest request = new ScopedApiRequest(url, callbackWrapper, objectHolder, params, context, errorListener, requestData);
                request.retryPolicy = createRetryPolicy();
                requestQueue.add(request);
            }
        }
    }

    public static void sendRequestWithRetry(Context context, String url, HashMap params, ResultCallback resultCallback, SuccessListener successListener, ErrorListener errorListener, int code, Object payload) {
        // Unlike sendRequest, params must be non-null; a null map is dropped without a call.
        if (context != null && params != null && resultCallback != null && successListener != null && errorListener != null) {
            if (isValidUrl(url)) {
                if (requestQueue == null) {
                    requestQueue = ApiClient.createRequestQueue(context);
                }
                loadAccessToken(context);
                RequestData requestData = new RequestData(url, params, resultCallback, successListener, errorListener, code, payload);
                ContactRepository contactRepository = new ContactRepository(0);
                contactRepository.callback = resultCallback;
                contactRepository.code = code;
                contactRepository.payload = payload;
                ResponseHandler responseHandler = new ResponseHandler(requestData, successListener, code, payload, context);
                RetryingApiRequest request = new RetryingApiRequest(url, contactRepository, responseHandler, params, context, errorListener, code, payload, requestData);
                request.retryPolicy = createRetryPolicy();
                requestQueue.add(request);
            }
        }
    }
}
