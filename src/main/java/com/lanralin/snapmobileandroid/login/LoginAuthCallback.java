/*
 * Handles the outcome of the interactive sign-in that LoginAppCreatedListener starts. On success,
 * the access token is kept as the fragment's idToken, the time is saved as accessedSSO, and the
 * same token goes on to requestOAuthToken. On failure, an owner with clearSession set shows the
 * sign-in error; otherwise the account is signed out through a LoginSignOutCallback. A cancel is
 * only logged.
 */
package com.lanralin.snapmobileandroid.login;

import app.logging.AppUtils;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.lanralin.snapmobileandroid.R;

public final class LoginAuthCallback implements AuthenticationCallback {

    public LoginAuthCallback(LoginAppCreatedListener loginAppCreatedListener) { this.owner = loginAppCreatedListener; }

    @Override
    public final void onSuccess(IAuthenticationResult authenticationResult) {
        AppUtils.logDebugDetail("Authentication callback", "Successfully authenticated");
        owner.fragment.idToken = authenticationResult.getAccessToken();
        // Stored as epoch milliseconds from System.currentTimeMillis.
        owner.fragment.loginPrefs.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();
        owner.fragment.requestOAuthToken(authenticationResult.getAccessToken(), false);
    }

    @Override
    public final void onError(MsalException exception) {
        AppUtils.logDebugDetail("Authentication callback", "Authentication failed: " + exception.toString());
        if (owner.clearSession) {
            owner.fragment.showSnackbar(owner.fragment.getString(R.string.office365_sign_in_error), null, null);
        } else {
            // With no client there is nothing to sign out, so the failure only shows up in the
            // log.
            if (owner.fragment.msalClient != null) {
                ISingleAccountPublicClientApplication msalClient = owner.fragment.msalClient;
                LoginSignOutCallback loginSignOutCallback = new LoginSignOutCallback(owner.fragment);
                msalClient.signOut(loginSignOutCallback);
            }
        }

    }

    @Override
    public final void onCancel() {
        AppUtils.logDebugDetail("Authentication callback", "User cancelled login.");
    }

    public final LoginAppCreatedListener owner;
}
