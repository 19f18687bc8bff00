/*
 * Runs as a foreground service that holds the SIP core for the app's lifetime. onCreate shows the
 * service notification, creates and starts the core through CallManager, attaches a core listener
 * and an activity-lifecycle monitor, and only then publishes itself in the static instance.
 * Screens use the static methods: registerAccount swaps the core's default account for the
 * signed-in session's, and unregisterFromLinphone turns registration off when the app is hidden
 * and idle. The volatile static flags share foreground and registration state between the threads
 * that read and write them.
 */
package org.linphone;

// Foreground service that owns the SIP core while the app runs and tracks the app's foreground
// and registration state.

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.activity.listeners.CallManager;
import app.activity.listeners.ServiceCoreListener;
import app.callhistory.UserSession;
import app.events.EventDispatchTask;

import com.lanralin.snapmobileandroid.R;

import notification.CallCleanup;

import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.LogLevel;
import org.linphone.core.LoggingService;
import org.linphone.core.LoggingServiceListener;

public final class LinphoneService extends Service {
    private static final String TAG = "LinphoneService";
    private static final String CHANNEL_ID = "service_channel";
    private static final int SERVICE_NOTIFICATION_ID = 1;
    /**
     * Assigned only at the end of onCreate, after the core is started and the listener attached,
     * and cleared in onDestroy; a non-null value therefore means the core is up.
     */
    private static LinphoneService instance;

    // A window of the app holds focus
    public static volatile boolean appInForeground;
    // The default account is registered or registering
    public static volatile boolean registered;
    // Calls are not paused when a GSM call comes in
    public static volatile boolean pauseSuppressed;

    // Set on the main thread once onCreate has finished
    public volatile boolean ready;
    public CallCleanup callCleanup;
    private ServiceCoreListener coreListener;

    // Forwards the SDK's log lines to logcat
    public final LoggingServiceListener loggingListener = new LoggingServiceListener() {
        @Override
        public void onLogMessageWritten(LoggingService logService, String domain, LogLevel lev, String message) {
            // Error and Fatal go to Log.e and Warning to Log.w; every other level falls through to
            // Log.d, with the SDK's domain used as the logcat tag.
            if (lev == LogLevel.Error || lev == LogLevel.Fatal) {
                Log.e(domain, message);
            } else if (lev == LogLevel.Warning) {
                Log.w(domain, message);
            } else {
                Log.d(domain, message);
            }
        }
    };

    public static LinphoneService instance() {
        return instance;
    }

    public static boolean isReady() {
        // Both checks are needed: instance can be set while ready is still false.
        return instance != null && instance.ready;
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        appInForeground = hasFocus;
    }

    public static void setInBackground() {
        appInForeground = false;
    }

    /**
     * Turns registration off while the app is in the background and no call is in progress;
     * caller names whoever asked, for the log.
     */
    public static void unregisterFromLinphone(String caller) {
        Core core = CallManager.getCore();
        Log.d(TAG, "unregisterFromLinphone from " + caller + ", in foreground: " + appInForeground);
        // Registration stays on while any window has focus, while there is no core, or while at
        // least one call exists, so a call in progress is never cut off.
        if (appInForeground || core == null || core.getCallsNb() != 0) {
            return;
        }
        Account account = core.getDefaultAccount();
        if (account == null) {
            return;
        }
        // The account's params are cloned, changed and written back with setParams, which is how
        // the SDK applies account changes; the write happens only when registration is still on,
        // so repeated calls change nothing.
        AccountParams params = account.getParams().clone();
        if (params.isRegisterEnabled()) {
            params.setRegisterEnabled(false);
            account.setParams(params);
        }
    }

    /**
     * Makes the signed-in session's SIP device (its identity and password) the core's default
     * account, in place of the one before; it registers on the core's next iterations.
     */
    public static void registerAccount(UserSession session) {
        Core core = CallManager.getCore();
        // An empty SIP identity leaves the current default account untouched.
        if (core == null || session.sipIdentity.isEmpty()) {
            return;
        }
        // The old default account is removed first, so the core ends up with one default account,
        // the session's.
        if (core.getDefaultAccount() != null) {
            core.removeAccount(core.getDefaultAccount());
        }
        AccountParams params = core.createAccountParams();
        params.setIdentityAddress(Factory.instance().createAddress("sip:" + session.sipIdentity + "@" + session.sipDomain));
        // Credentials go in as username sipIdentity and password authKey, with no user id, hash or
        // realm, and the session's domain as the domain they apply to.
        core.addAuthInfo(Factory.instance().createAuthInfo(session.sipIdentity, null, session.authKey, null, null, session.sipDomain));
        // Marks the network reachable before the account is added.
        core.setNetworkReachable(true);
        Account account = core.createAccount(params);
        core.addAccount(account);
        core.setDefaultAccount(account);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        callCleanup = new CallCleanup(notificationManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.shell_service_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Called inside onCreate because the launcher starts this service with
        // startForegroundService on Android O and later, which requires startForeground soon
        // after.
        startForeground(SERVICE_NOTIFICATION_ID, buildNotification());
        CallManager.createAndStart(this, false);
        coreListener = new ServiceCoreListener(this);
        getApplication().registerActivityLifecycleCallbacks(new app.activity.listeners.InactivityMonitor(this));
        // Safe to read the core here because createAndStart ran just before.
        CallManager.getCore().addListener(coreListener);
        instance = this;
        // Posted rather than run, so it executes after onCreate has returned and instance has been
        // set.
        new Handler(Looper.getMainLooper()).post(new EventDispatchTask(12, this));
    }

    private Notification buildNotification() {
        Intent intent = new Intent(this, LinphoneLauncherActivity.class);
        // A tap on the service notification opens the launcher; FLAG_IMMUTABLE keeps the intent
        // from being changed by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        return builder.setSmallIcon(R.drawable.ic_service_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.shell_service_running))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it, then call this
        // again with a null intent, which is ignored here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Core core = CallManager.getCore();
        if (core != null && coreListener != null) {
            // Only the listener is removed; the core itself is left running.
            core.removeListener(coreListener);
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other code reaches the service through the static instance.
        return null;
    }
}
