package delegation;

// Hands the app's notifications to Play services as proxy (Android 10 and up), or takes them back,
// and marks the one-time setup done; the task completes either way.

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ProxyNotificationInitializer implements Runnable {
    private static final String GMS_PACKAGE = "com.google.android.gms";

    public final Context context;
    public final boolean enabled;
    public final TaskCompletionSource source;

    public ProxyNotificationInitializer(Context context, boolean enabled, TaskCompletionSource source) {
        this.context = context;
        this.enabled = enabled;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            // only the app's own uid may change its notification delegate
            if (context.getApplicationInfo().uid != android.os.Process.myUid()) {
                Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                return;
            }
            // The setup is marked done only once the uid check passes, and before the delegate
            // call, so a failure in that call still leaves it marked.
            context.getSharedPreferences("com.google.firebase.messaging", 0).edit().putBoolean("proxy_notification_initialized", true).apply();
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // When disabling, the delegate is cleared only if Play services holds it, so another
            // package's delegation stays in place.
            if (enabled) {
                notificationManager.setNotificationDelegate(GMS_PACKAGE);
            } else if (GMS_PACKAGE.equals(notificationManager.getNotificationDelegate())) {
                notificationManager.setNotificationDelegate(null);
            }
        } finally {
            // This runs on every path, including the early return and a throw, so the task always
            // completes.
            source.trySetResult(null);
        }
    }
}
