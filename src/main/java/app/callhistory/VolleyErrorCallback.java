/*
 * Logs failed login requests and reports them to the login screen. The type code picks the request
 * named in the log tag, and retry is passed as the first argument of onLoginFailed. Types 0 to 2
 * act only when the error carries a network response, so errors without one produce no log and no
 * failure callback. The default branch acts on any non-null error.
 */
package app.callhistory;

import com.lanralin.snapmobileandroid.login.LoginActivity;

import app.logging.AppUtils;

import com.android.volley.VolleyError;

import com.lanralin.snapmobileandroid.utilities.SuccessListener;

public final class VolleyErrorCallback implements SuccessListener {
	public final int type;
	/**
	 * Passed unchanged as the first argument of each onLoginFailed call.
	 */
	public final boolean retry;
	public VolleyErrorCallback(boolean retry, int type){
        this.type = type;
        this.retry = retry;
    }

	@Override
	public final void onSuccess(VolleyError error, int id, Object optionalParams) {
	    switch(this.type){
        case 0:
            // A null error or a null network response ends this branch without logging or
            // notifying the login screen.
            if (error != null) {
                if (error.networkResponse != null) {
                    if (error.networkResponse.headers != null) {
                        AppUtils.logErrorDetail("Volley Error getAccessTokenTask", error.getMessage() + " " + error.networkResponse.headers.toString());
                    } else if (error.getMessage() != null) {
                        AppUtils.logErrorDetail("Volley error getAccessTokenTask", error.getMessage());
                    }
                    // The failure callback still runs when both the headers and the message are
                    // null, because it sits outside the logging if/else.
                    try {
                        if (LoginActivity.isActive()) {
                            // Type 0 is the only branch that passes true as the second argument.
                            LoginActivity.instance.onLoginFailed(retry, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case 1:
            if (error != null) {
                if (error.networkResponse != null) {
                    if (error.networkResponse.headers != null) {
                        AppUtils.logErrorDetail("Volley Error getSubscriber", error.getMessage() + " " + error.networkResponse.headers.toString());
                    } else if (error.getMessage() != null) {
                        AppUtils.logErrorDetail("Volley error getSubscriber", error.getMessage());
                    }
                    try {
                        if (LoginActivity.isActive()) {
                            LoginActivity.instance.onLoginFailed(retry, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case 2:
            if (error != null) {
                if (error.networkResponse != null){
                    if (error.networkResponse.headers != null) {
                        AppUtils.logErrorDetail("Volley Error getUiConfigs", error.getMessage() + " " + error.networkResponse.headers.toString());
                    } else if (error.getMessage() != null) {
                        AppUtils.logErrorDetail("Volley error getUiConfigs", error.getMessage());
                    }
                    try {
                        if (LoginActivity.isActive()) {
                            LoginActivity.instance.onLoginFailed(retry, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
       default:
            // Logged before the null check, so a null error still leaves a record; concatenation
            // prints it as "null".
            AppUtils.logErrorDetail("Volley processVolleyFailure Error getLicenseTask", error + "optionalParams " + optionalParams + ":::" + id);
            if (error != null) {
                // Unlike types 0 to 2, a missing network response does not stop the failure
                // callback; it only switches to the message-only log.
                if (error.networkResponse != null && error.networkResponse.headers != null) {
                    AppUtils.logErrorDetail("Volley Error getLicenseTask", error.getMessage() + " " + error.networkResponse.headers.toString());
                } else if (error.getMessage() != null){
                    AppUtils.logErrorDetail("Volley error getLicenseTask", error.getMessage());
                }
                try {
                    if (LoginActivity.isActive()) {
                        LoginActivity.instance.onLoginFailed(retry, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			break;

        }


    }
}
