/*
 * Signs the user out of a Microsoft MSAL single-account application as soon as that application is
 * created, passing the result to OfficeSignOutCallback. If creation fails, only the exception
 * message is logged and no sign-out is attempted.
 */
package app.activity.listeners;

import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import app.logging.AppUtils;

public final class OfficeAccountCreatedListener implements IPublicClientApplication.ISingleAccountApplicationCreatedListener {
    @Override
    public final void onCreated(ISingleAccountPublicClientApplication iSingleAccountPublicClientApplication) {
        iSingleAccountPublicClientApplication.signOut(new OfficeSignOutCallback());
    }

    @Override
    public final void onError(MsalException msalException) {
        AppUtils.logDebugDetail("Sign out error Office SSO", msalException.getMessage());
    }
}
