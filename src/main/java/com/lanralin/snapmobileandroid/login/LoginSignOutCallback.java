/*
 * After a failed sign-in has signed the account out, starts the Office login on the same fragment
 * again, passing true. If sign-out itself fails, it shows the sign-in error snackbar instead.
 */
package com.lanralin.snapmobileandroid.login;

import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.lanralin.snapmobileandroid.R;

public final class LoginSignOutCallback implements ISingleAccountPublicClientApplication.SignOutCallback {

    public final LoginFragment fragment;

    public LoginSignOutCallback(LoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onSignOut() {
        LoginFragment.startOfficeLogin(this.fragment, true);
    }

    @Override
    public final void onError(MsalException exception) {
        fragment.showSnackbar(fragment.getString(R.string.office365_sign_in_error), null, null);
    }
}
