package app.adapters;

import app.callhistory.Greeting;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Callback handler for voicemail greeting API requests in {@link GreetingAdapter}.
 *
 * <p>Mode 0 logs a successful greeting update and mode 1 a failed one; the other
 * modes belong to greeting deletion, where the outcome is logged and the
 * greetings list is cleared and fetched again.</p>
 */
public final class GreetingRequestCallback implements ResultCallback, SuccessListener, ErrorListener {

    /**
     * Mode 0 logs a successful update; other modes follow the delete flow. In onSuccess, mode 1
     * logs a failed update and others a failed delete.
     */
    public final int mode;

    public final GreetingAdapter owner;

    public GreetingRequestCallback(GreetingAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Any mode other than 0 clears the shared greeting list and fetches it again.
     */
    @Override
    public void onComplete(int code, Object obj, String errorMessage) {

        int success = this.mode;
        switch (success) {
            case 0:
                AppUtils.logDebugDetail("GreetingAdapter", "Greeting updated successfully");
                break;
            default:
                AppUtils.logDebugDetail("GreetingAdapter", "Greeting deleted successfully");
                Greeting.greetings.clear();
                Greeting.getInstance().fetchGreetings();
                break;
        }
    }

    /**
     * Network responses delivered here are ignored.
     */
    @Override
    public void onError(NetworkResponse networkResponse, int errorMode) {
    }

    /**
     * A failed delete still clears and fetches again, so the list matches the server whatever the
     * result.
     */
    @Override
    public void onSuccess(VolleyError volleyError, int errorCode, Object errorMessage) {

        int i = this.mode;
        switch (i) {
            case 1:
                AppUtils.logErrorDetail("GreetingAdapter", "Greeting updated failed");
                break;
            default:
                AppUtils.logDebugDetail("GreetingAdapter", "Greeting deletion failed");
                Greeting.greetings.clear();
                Greeting.getInstance().fetchGreetings();
                break;
        }
    }
}
