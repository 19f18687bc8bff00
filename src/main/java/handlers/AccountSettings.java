package handlers;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.services.NotificationReceiver;

import app.logging.AppUtils;

/**
 * Error callback of a reply sent from a message notification: shows the session's notification
 * again with the unsent text, whose action sends it once more.
 */
public final class AccountSettings implements SuccessListener {
    public NotificationReceiver receiver;
    public Bundle extras;
    public String message;

    @Override
    public final void onSuccess(VolleyError error, int requestCode, Object tag) {
        // This is called with the failed reply's error. The notification is rebuilt from the
        // original extras, so a missing key gives a null argument.
        AppUtils.logErrorDetail("NotificationReceiver", "Failed sending notification reply: " + error);
        receiver.showMessageNotification(extras.getString("notification_from_uid"), extras.getString("notification_session_id"),
                message, false, extras.getString("notification_participants"), extras.getString("notification_session_name"));
    }
}
