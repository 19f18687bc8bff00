/*
 * Handles the result of the MSAL single-account sign-out by logging only: success writes a
 * confirmation under the logout routine tag, and failure writes the exception message, with no
 * retry and no state change.
 */
package app.activity.listeners;

import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import app.logging.AppUtils;

public final class OfficeSignOutCallback implements ISingleAccountPublicClientApplication.SignOutCallback {
    @Override
    public final void onError(MsalException msalException) {
        AppUtils.logDebugDetail("Office SSO signout callback error", msalException.getMessage());
    }

    @Override
    public final void onSignOut() {
        AppUtils.logDebugDetail("Logout Routine", "Successfully logged out of Office SSO");
    }
}
