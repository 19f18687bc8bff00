/*
 * Receives the MSAL single-account client once it has been created and stores it on the login
 * fragment. If the fragment is still attached, it then starts an interactive sign-in with the
 * fragment's SCOPES. The result of that sign-in goes to a LoginAuthCallback, which reads this
 * listener's fragment and clearSession back. If the client cannot be created, the error is logged
 * and, while the fragment is attached, the splash is hidden and the sign-in error snackbar is
 * shown.
 */
package com.lanralin.snapmobileandroid.login;

import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.R;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

public final class LoginAppCreatedListener implements IPublicClientApplication.ISingleAccountApplicationCreatedListener {

    /**
     * Read by LoginAuthCallback.onError to choose between showing the error and signing out.
     */
    public final boolean clearSession;
    public final LoginFragment fragment;

    public LoginAppCreatedListener(final LoginFragment loginFragment, final boolean clearSession) {
        fragment = loginFragment;
        this.clearSession = clearSession;
    }

    @Override
    public final void onCreated(ISingleAccountPublicClientApplication application) {
        // The client is stored before the activity check, so it stays on the fragment even when no
        // sign-in starts.
        fragment.msalClient = application;
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.msalClient.signIn(fragment.getActivity(), null, LoginFragment.SCOPES, new LoginAuthCallback(this));
    }

    @Override
    public final void onError(MsalException exception) {
        AppUtils.logDebugDetail("MsalException", exception.getMessage());
        // No client, so no sign-in: the form comes back with the sign-in error, as for a failed token.
        if (fragment.getActivity() != null) {
            fragment.hideSplashScreen();
            fragment.showSnackbar(fragment.getString(R.string.office365_sign_in_error), null, null);
        }
    }
}
