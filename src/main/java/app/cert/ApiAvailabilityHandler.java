/*
 * Handles messages whose `what` is 1 by checking Google Play services availability against the
 * library's required version. For a few failing statuses it posts the resolution notification. Any
 * other message type is logged and dropped. The handler binds to the calling thread's looper, or
 * to the main looper when that thread has none.
 */
package app.cert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public final class ApiAvailabilityHandler extends Handler {
    public final GoogleApiAvailability availability;
    public final Context appContext;

    public ApiAvailabilityHandler(GoogleApiAvailability googleApiAvailability, Context context) {
        // Falling back to the main looper lets a thread that has no Looper still construct this
        // handler.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = googleApiAvailability;
        // Keeping the application context means the handler holds no reference to the caller's own
        // context.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what != 1) {
            Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + what);
            return;
        }
        int requiredVersion = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        GoogleApiAvailability googleApiAvailability = this.availability;
        Context context = this.appContext;
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context, requiredVersion);
        // Only statuses 1, 2, 3 and 9 lead to a notification; every other result returns without
        // showing anything.
        if (status != 1 && status != 2 && status != 3 && status != 9) {
            return;
        }
        // The served showErrorNotification builds the same resolution intent ("n" tracking, an
        // immutable PendingIntent) and posts the notification.
        googleApiAvailability.showErrorNotification(context, status);
    }
}
