/*
 * Static helpers that send authenticated POST requests through one shared Volley queue and manage
 * the login session around them. Each of the three send methods checks the URL, creates
 * requestQueue on first use, restores ApiClient.accessToken from encrypted storage if it is empty,
 * and enqueues a request that reads that token when its headers are built. Auth failures seen by
 * the request classes lead back here. refreshTokens and requestGoogleTokens fetch new tokens, and
 * handleTokenResponse stores them and can replay the requests parked in pendingRequests.
 * kickToLogin wipes stored credentials, cancels queued work and opens the login screen.
 */
package com.lanralin.snapmobileandroid.utilities;

import androidx.security.crypto.EncryptedSharedPreferences;
import app.util.CallIdMapper;

import app.calllog.ContactFragment;
import app.calllog.VoicemailFragment;
import auth.ServiceManager;
import handlers.ResponseHandler;
import googleapi.SilentSignInListener;
import app.callhistory.CallHistoryItem;
import app.callhistory.ServerContact;
import com.google.android.gms.tasks.Task;
import app.domain.DomainManager;
import app.callhistory.UserSession;
import app.voicemail.VoicemailHelper;
import app.chat.MfaRequest;
import app.activity.listeners.CallManager;

import app.api.ApiClient;
import app.colors.ContactRepository;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.DefaultRetryPolicy;
import app.cert.AuthRefreshErrorListener;
import app.logging.AppUtils;
import text.TextJoiner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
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

public final class VolleyUtility {
    /**
     * Created on first use by whichever method needs it and never replaced; kickToLogin cancels
     * its requests but keeps the queue.
     */
    public static RequestQueue requestQueue;
    /**
     * Created lazily by signInSilently so that requestGoogleTokens, an instance method, can pass
     * itself to the request.
     */
    public static VolleyUtility instance;
    /**
     * RequestData of calls refused with a 401 Invalid Scope warning, added by both request
     * classes; flushPendingRequests replays and empties it, and kickToLogin discards it.
     */
    public static final ArrayList pendingRequests = new ArrayList();

    /**
     * A null context does nothing. Password and office login types go to kickToLogin, and any
     * other or missing type goes through Google silent sign-in.
     */
    public static void signInSilently(Context context) {
        if (context != null) {
            String loginType = CallIdMapper.getString(context.getSharedPreferences(context.getString(R.string.preference_file_key), 0), "login_type", null);
            if (loginType != null && (loginType.equals("password") || loginType.equals("office"))) {
                kickToLogin(context);
            } else {
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
                // Build sign-in options that request an ID token, based on the default options,
                // and sign in silently; a saved result that is still valid completes at once
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken("").build();
                Task task = GoogleSignIn.getClient(context, options).silentSignIn();
                // A task that has already succeeded yields its ID token now; a pending or failed
                // one is left to SilentSignInListener, which Tasks invokes on completion, or at
                // once if the task is already done.
                if (task.isSuccessful()) {
                    String idToken = ((GoogleSignInAccount) task.getResult()).getIdToken();
                    // Records the sign-in time in epoch milliseconds before exchanging the ID
                    // token.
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

    public final void requestGoogleTokens(Context context, String idToken) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
        String username = CallIdMapper.getString(preferences, context.getString(R.string.username), null);
        // The session's hostname wins unless it is null or empty; otherwise the stored
        // api_hostname is used, and it may be null.
        String apiHost = UserSession.instance.apiHostname != null && !UserSession.instance.apiHostname.equals("") ? UserSession.instance.apiHostname
                : CallIdMapper.getString(preferences, "api_hostname", null);
        // A missing client id or secret defaults to an empty string, which is still sent.
        String clientId = CallIdMapper.getString(preferences, context.getString(R.string.client_id), "");
        String clientSecret = CallIdMapper.getString(preferences, context.getString(R.string.client_secret), "");
        String tokenUrl = com.microsoft.graph.models.a_2.c(apiHost, "oauth2/token/");
        HashMap params = com.microsoft.graph.models.a_2.l("grant_type", "google", "client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("idtoken", idToken);
        params.put("username", username);
        // Only the parameter names are logged, so the secret and the ID token stay out of the log.
        AppUtils.logDebugDetail("Volley token refresh params", params.keySet().toString());
        // An invalid URL drops the exchange silently, with no callback.
        if (isValidUrl(tokenUrl)) {
            if (requestQueue == null) {
                requestQueue = ApiClient.newRequestQueue(context);
            }
            ServiceManager authRefreshHandler = new ServiceManager(context, true);
            ContactRepository contactRepository = new ContactRepository(this, context, 6);
            // Uses the variant-0 constructor, so parsing calls no ErrorListener; ServiceManager
            // sits in the success slot and ContactRepository in the error slot.
            AuthenticatedRequest authenticatedRequest = new AuthenticatedRequest(this, tokenUrl, authRefreshHandler, contactRepository, params, context);
            authenticatedRequest.setRetryPolicy(createRetryPolicy());
            requestQueue.add(authenticatedRequest);
        }
    }

    public static RetryPolicy createRetryPolicy() {
        // The first timeout is 3000 ms, with Volley's default retry count and multiplier; with a
        // multiplier of 1, a retry's timeout grows to 3000 + 3000 × 1 = 6000 ms.
        return new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public static String getUserAgent(Context context) {
        String versionName;
        try {
            // Any failure looking up the package leaves the version empty, so the agent is still
            // built.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }

        StringBuilder builder = com.microsoft.graph.models.a_2.j("Acme Dialer+ ", versionName, " ");
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. MODEL "Pixel 7" does not start with MANUFACTURER "Google",
        // so the result is the capitalized "Google" plus " Pixel 7"; a model that already starts
        // with the manufacturer is used alone, capitalized.
        String deviceName = model.startsWith(manufacturer) ? CallIdMapper.capitalize(model) : CallIdMapper.capitalize(manufacturer) + " " + model;

        return builder.append(CallIdMapper.buildDeviceLabel(Build.DEVICE, model, deviceName)).toString();
    }

    public static void handleTokenResponse(Context context, JSONObject response, boolean flushPending) {
        try {
            // getString throws if a key is missing, and the catch below swallows the exception, so
            // a response without scope, access_token or refresh_token changes nothing.
            if (response.getString("scope").equals("mfa_required")) {
                // An MFA challenge is passed on only while the login screen expects one; either
                // way the stored tokens stay as they are.
                if (LoginActivity.isMfaRequired()) {
                    LoginActivity.mfaHandler.handleMfaResponse(response);
                    return;
                }
                return;
            }
            String accessToken = response.getString("access_token");
            String refreshToken = response.getString("refresh_token");
            // Both tokens are read before either is assigned, so a partial response never
            // half-updates memory; memory is set before storage so that requests built afterwards
            // send the new token.
            ApiClient.accessToken = accessToken;
            ApiClient.refreshToken = refreshToken;
            AppUtils.logDebugDetail("VolleyUtility", "New refresh token received");
            EncryptedSharedPreferences securePrefs = CallIdMapper.getSecurePreferences(context);
            // Without encrypted storage the tokens are held only in memory.
            if (securePrefs != null) {
                SharedPreferences.Editor accessEditor = (SharedPreferences.Editor) securePrefs.edit();
                accessEditor.putString("accesstoken", accessToken);
                accessEditor.apply();
                SharedPreferences.Editor refreshEditor = (SharedPreferences.Editor) securePrefs.edit();
                refreshEditor.putString("refreshtoken", refreshToken);
                refreshEditor.apply();
            }
            if (flushPending) {
                // Parked requests are replayed only when the caller asks, and only after the new
                // token is in place.
                flushPendingRequests(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isValidUrl(String str) {
        // Rejects null, empty text, the bare paths oauth2/token/ and /ns-api/, and any text
        // containing null, which Java string concatenation produces from a null piece.
        return (str == null || str.equals("") || str.equals("oauth2/token/") || str.equals("/ns-api/") || str.contains("null")) ? false : true;
    }

    public static void kickToLogin(Context context) {
        AppUtils.logDebugDetail("VolleyUtility", "kickToLoginCalled");

        // Returns early during an active call, or when neither LinphoneActivity exists nor the app
        // is in the foreground; in both cases every credential stays in place.
        if ((CallManager.getCore() != null && CallManager.getInstance().core.getCallsNb() != 0) || (!LinphoneActivity.isInstantiated() && !LinphoneService.appInForeground)) {
            AppUtils.logErrorDetail("VolleyUtility", "Active call detected or app in foreground! Not kicking to Login yet...");
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // The logged-in flag is kept under two keys in two preference files, and both are cleared.
        sharedPreferences.edit().putBoolean("logged_in", false).apply();
        pref.edit().putBoolean("loggedin", false).apply();

        try {
            // Putting null removes each key; if encrypted storage is unavailable, the exception is
            // caught and logout continues.
            EncryptedSharedPreferences securePrefs = CallIdMapper.getSecurePreferences(context);
            SharedPreferences.Editor accessEditor = (SharedPreferences.Editor) securePrefs.edit();
            accessEditor.putString("accesstoken", null);
            accessEditor.apply();
            SharedPreferences.Editor refreshEditor = (SharedPreferences.Editor) securePrefs.edit();
            refreshEditor.putString("refreshtoken", null);
            refreshEditor.apply();
            SharedPreferences.Editor accountTypeEditor = securePrefs.edit();
            String accountTypeKey = context.getString(R.string.pref_account_type);
            SharedPreferences.Editor accountEditor = (SharedPreferences.Editor) accountTypeEditor;
            accountEditor.putString(accountTypeKey, null);
            accountEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pref.edit().putString("username", null).apply();
        // Stops the push messaging service for the signed-out account.
        context.stopService(new Intent(context, MyFirebaseMessagingService.class));

        UserSession.logout(context.getApplicationContext());

        SharedPreferences.Editor editor = pref.edit();
        editor.remove(context.getString(R.string.pref_account_type));
        editor.apply();

        LinphoneService.setInBackground();

        // Disables SIP registration by editing a clone of the default account's params and setting
        // the clone back. If a core exists but has no default account, requireNonNull throws and
        // the rest of logout is skipped.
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
            queue.cancelAll(request -> true);
        }

        // Parked requests are dropped so that a later login doesn't replay them for the old
        // session.
        if (pendingRequests != null) {
            pendingRequests.clear();
        }

        try {
            context.startActivity(new Intent(context, LoginActivity.class));
        } catch (Exception e) {
            // A context that can't start the activity only logs, because all login data is already
            // gone.
            AppUtils.logDebugDetail("VolleyUtility", "Cannot kick to LoginActivity, but deleted all tokens and login info");
            e.printStackTrace();
        }
    }

    /**
     * Replays every request that failed with Invalid Scope through sendRequestWithRetry, clears
     * the list, then reloads chats, contacts, voicemail folders 0, 1, 2, call history and open
     * conversations.
     */
    public static void flushPendingRequests(Context context) {
        if (context != null) {
            ArrayList requests = pendingRequests;
            // Each entry is resent with its own code and tag; sendRequestWithRetry silently skips
            // any entry whose params are null, such as a parked sendRequest call made without
            // params.
            for (RequestData requestData : (ArrayList<RequestData>) requests) {
                if (requestData != null) {
                    int code = requestData.requestCode;
                    Object payload = requestData.tag;
                    sendRequestWithRetry(context, requestData.url, requestData.params, requestData.successListener, requestData.errorListener, requestData.finishListener, code, payload);
                }
            }
            // The list is cleared only after every replay is queued; a null context leaves it
            // untouched.
            requests.clear();
            ConversationSession.refreshSessions(context);
            ServerContact serverContact = ServerContact.getInstance();
            DomainManager.getInstance();
            serverContact.fetchServerContacts(context, DomainManager.residential);
            // Each folder's no-more flag is reset before its reload is requested.
            VoicemailFragment.noMoreNewVoicemails = false;
            VoicemailFragment newFragment = VoicemailFragment.getInstance();
            if (newFragment != null) {
                newFragment.updateState(0, 2);
            }
            VoicemailHelper.getInstance().loadVoicemails(context, "vmail/new", "false");
            VoicemailFragment.noMoreSavedVoicemails = false;
            VoicemailFragment savedFragment = VoicemailFragment.getInstance();
            if (savedFragment != null) {
                savedFragment.updateState(1, 2);
            }
            VoicemailHelper.getInstance().loadVoicemails(context, "vmail/save", "false");
            VoicemailFragment.noMoreTrashVoicemails = false;
            VoicemailFragment trashFragment = VoicemailFragment.getInstance();
            if (trashFragment != null) {
                trashFragment.updateState(2, 2);
            }
            VoicemailHelper.getInstance().loadVoicemails(context, "trash", "false");
            CallHistoryItem.getInstance().requestHistory();
            if (ChatAndSMSDetailsFragment.instance != null) {
                // An open chat screen or chat bubble has its message count reset to 0 and then
                // reloads its conversation.
                ChatAndSMSDetailsFragment.messageCount = 0;
                ConversationMessageLoader messageLoader = ConversationMessageLoader.getInstance();
                String sessionId = ChatAndSMSDetailsFragment.chatId;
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

    public static void loadAccessToken(Context context) {
        // Only a null or empty in-memory token is replaced; the stored value defaults to empty,
        // and missing encrypted storage leaves the token unchanged.
        String token = ApiClient.accessToken;
        if (token == null || token.equals("")) {
            EncryptedSharedPreferences securePrefs = CallIdMapper.getSecurePreferences(context);
            if (securePrefs != null) {
                ApiClient.accessToken = CallIdMapper.getString(securePrefs, "accesstoken", "");
            }
        }
    }

    public static void sendGsonRequest(Context context, String url, HashMap params, ResultCallback callback, SuccessListener successListener, ErrorListener errorListener) {
        // A null context, callback or listener, or an invalid URL, drops the request silently;
        // params may be null here.
        if (context != null && callback != null && successListener != null && errorListener != null) {
            if (isValidUrl(url)) {
                if (requestQueue == null) {
                    requestQueue = ApiClient.newRequestQueue(context);
                }
                // Restores the token before enqueuing, in case only encrypted storage holds it.
                loadAccessToken(context);
                StringErrorCallback callbackWrapper = new StringErrorCallback(callback, 0);
                com.google.gson.internal.bind.h_2 gsonDeserializer = new com.google.gson.internal.bind.h_2(14, successListener);
                // This is a variant-1 request: each parsed response is reported to errorListener
                // with -1, and it has no 401, 403 or 404 handling.
                AuthenticatedRequest request = new AuthenticatedRequest(url, callbackWrapper, gsonDeserializer, params, context, errorListener);
                request.setRetryPolicy(createRetryPolicy());
                requestQueue.add(request);
            }
        }
    }

    public static void refreshTokens(Context context, boolean pending) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        EncryptedSharedPreferences securePrefs = CallIdMapper.getSecurePreferences(context);
        String clientId = CallIdMapper.getString(pref, context.getString(R.string.client_id), "");
        String clientSecret = CallIdMapper.getString(pref, context.getString(R.string.client_secret), "");
        // Null when encrypted storage is unavailable and empty when no token is stored; either
        // value is still sent as refresh_token.
        String refreshToken = securePrefs != null ? CallIdMapper.getString(securePrefs, "refreshtoken", "") : null;
        String username = CallIdMapper.getString(pref, context.getString(R.string.username), "");
        // A non-empty ApiClient.baseUrl is joined with /oauth2/token/; otherwise the stored
        // api_host is combined with oauth2/token/.
        String tokenUrl = (ApiClient.baseUrl != null && !ApiClient.baseUrl.equals(""))
                ? TextJoiner.join(new StringBuilder(), ApiClient.baseUrl, "/oauth2/token/")
                : com.microsoft.graph.models.a_2.c(CallIdMapper.getString(pref, context.getString(R.string.api_host), ""), "oauth2/token/");

        // A result equal to the bare token path sends nothing.
        if (tokenUrl.equals("oauth2/token/")) {
            return;
        }

        HashMap params = com.microsoft.graph.models.a_2.l("grant_type", "refresh_token", "client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("refresh_token", refreshToken);
        params.put("username", username);

        AppUtils.logDebugDetail("VolleyUtility", "Refreshing tokens with params: " + params.keySet());

        // The queue is created here even if the URL check below then fails.
        if (requestQueue == null) {
            requestQueue = ApiClient.newRequestQueue(context);
        }

        if (isValidUrl(tokenUrl)) {
            AppUtils.logDebugDetail("VolleyUtility", "Fetching new auth tokens with params: " + params.keySet());
            // pending is forwarded to the success listener; an invalid URL skips the request with
            // no callback.
            ServiceManager listener = new ServiceManager(context, pending);
            AuthRefreshErrorListener errorListener = new AuthRefreshErrorListener(context, 7);
            MfaRequest request = new MfaRequest(tokenUrl, listener, errorListener, params, context);
            request.setRetryPolicy(createRetryPolicy());
            requestQueue.add(request);
        }
    }

    public static void sendRequest(Context context, String url, HashMap params, ResultCallback resultCallback, SuccessListener successListener, ErrorListener errorListener) {
        if (context != null && resultCallback != null && successListener != null && errorListener != null) {
            if (isValidUrl(url)) {
                if (requestQueue == null) {
                    requestQueue = ApiClient.newRequestQueue(context);
                }
                loadAccessToken(context);
                // Code -1 and a null tag are recorded so that an Invalid Scope refusal can be
                // replayed later through sendRequestWithRetry.
                RequestData requestData = new RequestData(url, params, resultCallback, successListener, errorListener, -1, null);
                StringErrorCallback callbackWrapper = new StringErrorCallback(resultCallback, 1);
                ObjectHolder objectHolder = new ObjectHolder(requestData, successListener, context);
                // The same params map becomes the form body and is also kept in requestData for
                // replay.
                ScopedApiRequest request = new ScopedApiRequest(url, callbackWrapper, objectHolder, params, context, errorListener, requestData);
                request.setRetryPolicy(createRetryPolicy());
                requestQueue.add(request);
            }
        }
    }

    public static void sendRequestWithRetry(Context context, String url, HashMap params, ResultCallback resultCallback, SuccessListener successListener, ErrorListener errorListener, int code, Object payload) {
        // Unlike sendRequest, params must be non-null, and any missing argument or invalid URL
        // drops the request silently.
        if (context != null && params != null && resultCallback != null && successListener != null && errorListener != null) {
            if (isValidUrl(url)) {
                if (requestQueue == null) {
                    requestQueue = ApiClient.newRequestQueue(context);
                }
                loadAccessToken(context);
                RequestData requestData = new RequestData(url, params, resultCallback, successListener, errorListener, code, payload);
                ContactRepository contactRepository = new ContactRepository();
                // The success-slot listener carries the callback, code and tag; code is also the
                // value RetryingApiRequest reports to errorListener.
                contactRepository.primary = resultCallback;
                contactRepository.kind = code;
                contactRepository.secondary = payload;
                ResponseHandler responseHandler = new ResponseHandler(requestData, successListener, code, payload, context);
                RetryingApiRequest request = new RetryingApiRequest(url, contactRepository, responseHandler, params, context, errorListener, code, payload, requestData);
                request.setRetryPolicy(createRetryPolicy());
                requestQueue.add(request);
            }
        }
    }
}
