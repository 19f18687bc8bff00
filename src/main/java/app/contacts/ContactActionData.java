package app.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;

import app.callhistory.ServerContact;
import app.calllog.ContactFragment;
import app.logging.AppUtils;

/**
 * One contact change sent by ServerContact.postContactAction (action "create"/"update"/"delete"); on the
 * server's answer (on Volley's thread) it logs the status and, when the change was accepted and
 * messageText is not "notUpdating", re-posts the contacts tab lists on the main thread.
 */
public final class ContactActionData implements ErrorListener {
    public String action;
    public String messageText;
    public Context context;
    public ServerContact contact;

    /**
     * Runs for every answer, not only errors. Only a 2xx status counts as accepted, and a null
     * response logs "nothing" and never refreshes.
     */
    @Override
    public void onError(NetworkResponse response, int code) {
        AppUtils.logDebugDetail("ServerContact", "Contact " + action + " answered " + (response == null ? "nothing" : String.valueOf(response.statusCode)));
        ContactFragment fragment = ContactFragment.instance;
        boolean accepted = response != null && response.statusCode >= 200 && response.statusCode < 300;
        // fragment is read once into a local, so the posted lambda uses the instance seen here
        // even if ContactFragment.instance changes later.
        if (accepted && !"notUpdating".equals(messageText) && fragment != null) {
            new Handler(Looper.getMainLooper()).post(() -> fragment.onUpdateFinished(false));
        }
    }
}
