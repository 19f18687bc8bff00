/*
 * Shows a bottom sheet with a toolbar titled from the shared session and a WebView. When the view
 * is built, it sets page debugging and cookie handling, reads a refresh token and password from
 * encrypted preferences and a username from plain preferences, and builds a request body and a
 * Base64 username:password value. These values go with the fragment to a task on
 * LinphoneActivity's executor, and the view is returned without waiting for it.
 */
package app.answering;

import androidx.security.crypto.EncryptedSharedPreferences;
import app.util.CallIdMapper;



import app.callhistory.UserSession;


import addparticipants.BottomSheetShowListener;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.lanralin.snapmobileandroid.R;

import java.nio.charset.StandardCharsets;

import org.linphone.LinphoneActivity;

/**
 * A fragment containing the iframe for web-based functionality.
 */
public class IFrameFragment extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView, so null before the view exists.
     */
    public WebView webView;
    public static final int initialMode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the dialog adds the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_iframe, container, false);

        // Initialize Toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(UserSession.instance.iframeName);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        // Initialize WebView
        webView = view.findViewById(R.id.iframe_webview);
        // Page debugging follows the app's debuggable flag, so release builds keep it off.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);

        // Retrieve credentials
        EncryptedSharedPreferences keyStoreProvider = CallIdMapper.getSecurePreferences(getContext());
        SharedPreferences credentialsPrefs = getContext().getSharedPreferences(getString(R.string.credentials_file), Context.MODE_PRIVATE);
        // With no secure preferences, token and password become empty strings and the task still
        // runs with them.
        String refreshToken = keyStoreProvider != null ? CallIdMapper.getString(keyStoreProvider, "refreshtoken", "") : "";
        // The username comes from ordinary private preferences, unlike the token and password.
        String storedUsername = credentialsPrefs.getString(getString(R.string.credentials_username_pref), "");
        String storedPassword = keyStoreProvider != null ? CallIdMapper.getString(keyStoreProvider, getString(R.string.credentials_password_pref), "") : "";

        // Prepare request body and encoded credentials
        String requestBody = com.microsoft.graph.models.a_2.d("grant_type=refresh_token&refresh_token=", refreshToken, "&format=json");
        // NO_WRAP keeps the output on one line; for the string ab:cd it gives YWI6Y2Q=.
        String encodedCredentials = Base64.encodeToString(com.microsoft.graph.models.a_2.d(storedUsername, ":", storedPassword).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // The work runs off the main thread.
        LinphoneActivity.executor.submit(new android.support.v4.media.e_2(this, requestBody, encodedCredentials, 15));

        return view;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Attached when the dialog is built, so it is in place before the sheet first shows.
        dialog.setOnShowListener(new BottomSheetShowListener(this, 7));
        return dialog;
    }
}
