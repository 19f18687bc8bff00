package app.callbacks;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import app.logging.AppUtils;
import formatting.LogFormatter;

/**
 * Error side of a contact change request (ServerContact.postContactAction, kind 27): logs the
 * Volley error with its response headers when there are any.
 */
public final class ErrorCallback implements SuccessListener {
    public final int kind;

    public ErrorCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(VolleyError error, int code, Object tag) {
        // With no error, there is nothing to log.
        if (error == null) {
            return;
        }
        NetworkResponse response = error.networkResponse;
        // Headers are logged when the response has them. Otherwise only the message is logged, and
        // with neither, nothing is logged.
        if (response != null && response.headers != null) {
            LogFormatter.logWithHeaders(error, new StringBuilder(), " ", response.headers, "Volley Error contact action");
        } else if (error.getMessage() != null) {
            AppUtils.logErrorDetail("Volley error contact action", error.getMessage());
        }
    }
}
