// Stand-in for MSAL's PublicClientApplication (MSAL is not served): no Microsoft sign-in page here, so no account unless a test sets one.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

/**
 * Callbacks come on the main thread, as MSAL's do. signIn hands back the access token that a test
 * set with setSignedInAccessToken; with none set it reports the sign-in as cancelled, as a user
 * leaving the sign-in page would. signOut clears that token.
 */
public class PublicClientApplication implements ISingleAccountPublicClientApplication {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String signedInAccessToken;
    private static MsalException creationError;

    private PublicClientApplication() {
    }

    /** For tests only: the access token the next sign-in returns (null for none). */
    public static synchronized void setSignedInAccessToken(String accessToken) {
        signedInAccessToken = accessToken;
    }

    /** For tests only: the error the next client creation reports, as a bad configuration would (null for none). */
    public static synchronized void setCreationError(MsalException error) {
        creationError = error;
    }

    private static synchronized MsalException takeCreationError() {
        MsalException error = creationError;
        creationError = null;
        return error;
    }

    private static synchronized String signedInAccessToken() {
        return signedInAccessToken;
    }

    /** configFileResourceId names the raw resource with the client's settings; this stand-in reads none. */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId, IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        MsalException error = takeCreationError();
        MAIN.post(() -> {
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onCreated(new PublicClientApplication());
            }
        });
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        String accessToken = signedInAccessToken();
        MAIN.post(() -> {
            if (accessToken == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(() -> accessToken);
            }
        });
    }

    @Override
    public void signOut(SignOutCallback callback) {
        setSignedInAccessToken(null);
        MAIN.post(callback::onSignOut);
    }
}
