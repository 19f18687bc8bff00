package notification;

// The SIP service's call notifications: the one shown for the current call, the ones it put in the
// foreground, and stopping the service once no call is left.

import android.app.Notification;
import android.app.NotificationManager;

import java.util.HashMap;

import org.linphone.LinphoneService;

import app.activity.listeners.AuthInfoRemovalConsumer;

public final class CallCleanup {
    /**
     * Static, shared by every instance. clear() resets it to 0 even with no service running.
     */
    public static int foregroundNotificationId;

    public final NotificationManager notificationManager;
    public int notificationId;
    // notification id -> the service start id it was posted under
    public final HashMap<Integer, Integer> foregroundNotifications = new HashMap<>();
    /**
     * Changed only under the instance's lock, and only ever increases, once per startForeground
     * call.
     */
    private int startCount;

    public CallCleanup(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public static void stopLinphoneService() {
        LinphoneService service = LinphoneService.instance();
        // With no service running there is nothing to cancel or stop.
        if (service == null) {
            return;
        }
        // Cleared first, while LinphoneService.instance() still gives the service.
        clear();
        service.stopSelf();
    }

    /** Puts the service in the foreground with the call's notification. */
    public static void startForeground(int id, Notification notification) {
        LinphoneService service = LinphoneService.instance();
        if (service == null) {
            return;
        }
        CallCleanup cleanup = service.callCleanup;
        synchronized (cleanup) {
            // The same id again replaces its entry with the newer count, e.g. ids 7, 9, 7 give
            // {7=3, 9=2}.
            cleanup.foregroundNotifications.put(id, ++cleanup.startCount);
        }
        service.startForeground(id, notification);
    }

    /** Cancels every call notification the service showed and leaves the foreground. */
    public static void clear() {
        foregroundNotificationId = 0;
        LinphoneService service = LinphoneService.instance();
        if (service == null) {
            return;
        }
        CallCleanup cleanup = service.callCleanup;
        synchronized (cleanup) {
            // Each entry goes to the consumer before the map is emptied, all under the same lock.
            cleanup.foregroundNotifications.entrySet().forEach(new AuthInfoRemovalConsumer(1, cleanup));
            cleanup.foregroundNotifications.clear();
            // 0 means no notification is shown.
            if (cleanup.notificationId != 0) {
                cleanup.notificationManager.cancel(cleanup.notificationId);
                cleanup.notificationId = 0;
            }
        }
    }
}
