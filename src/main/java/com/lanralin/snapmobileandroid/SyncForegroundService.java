/*
 * Foreground service that unregisters the SIP account while the app is in the background. Each
 * start posts a low-importance notification and enters the foreground state. It then turns
 * registration off on the core's default account, unless a call is active. onDestroy leaves the
 * foreground state and removes the notification.
 */
package com.lanralin.snapmobileandroid;

import androidx.core.app.NotificationCompat;

import app.activity.listeners.CallManager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;

import app.logging.AppUtils;

public class SyncForegroundService extends Service {
    private static final String TAG = "com.lanralin.snapmobileandroid.SyncForegroundService";

    public NotificationManager notificationManager;
    public static SyncForegroundService instance;
    public SyncForegroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("com.lanralin.snapmobileandroid.SyncForegroundService", "onDestroy: Called");

        // API 33 and later take the flag form of stopForeground, and older versions take the
        // boolean form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        else
            stopForeground(true); // Required for older Android versions
        // Cancel the notification
        if (notificationManager != null) {
            // Same notification ID that startForeground uses below.
            notificationManager.cancel(123);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Exposes the running service statically from the first start command onward.
        instance = this;
        Log.d("com.lanralin.snapmobileandroid.SyncForegroundService", "onStartCommand: ");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Re-creating a channel with an existing ID does not add a second channel, so this is
        // repeated on every start.
        NotificationChannel channel = new NotificationChannel(
                "sync_channel_id",
                "Data Sync",
                NotificationManager.IMPORTANCE_LOW
        );
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "sync_channel_id");
        builder.setContentTitle("Data Sync");
        builder.setContentText("De-registering from server...");
        builder.setSmallIcon(2131231257);
        builder.setPriority(android.app.Notification.PRIORITY_LOW);

        // Called before any unregistering work, to meet the deadline set by
        // startForegroundService.
        startForeground(123, builder.build());

        //----------Unregister here---------//

        Core core = CallManager.getCore();
        AppUtils.logDebugDetail(TAG, "unregisterAccount: lc");

        if(core != null) {
            AppUtils.logDebugDetail(TAG, "unregisterAccount: lc != null");
            Account account = core.getDefaultAccount();
            AppUtils.logDebugDetail(TAG, "unregisterAccount: defaultAccount");

            // Returns without touching registration; the notification stays until the service is
            // destroyed.
            if (account == null) {
                AppUtils.logDebugDetail(TAG, "unregisterAccount: defaultAccount is null");
                return Service.START_NOT_STICKY;
            }
            AppUtils.logDebugDetail(TAG, "unregisterAccount: defaultAccount not null");
            AccountParams accountParams = account.getParams().clone();
            AppUtils.logDebugDetail(TAG, "unregisterAccount: accountParams");

            AppUtils.logDebugDetail(TAG, "unregisterAccount: isRegisterEnabled: "+ accountParams.isRegisterEnabled());

            // Skips unregistering while any call exists, so an ongoing call keeps its
            // registration.
            if(core.getCallsNb() == 0) {
                AppUtils.logDebugDetail(TAG, "unregisterAccount: disabling & unregistering");
                accountParams.setRegisterEnabled(false);
                account.setParams(accountParams);
                // Lets the core send the unregister now rather than on a later loop pass.
                core.iterate();
            }
        }


        // If the system kills the service, it is not re-created.
        return Service.START_NOT_STICKY;
    }
}
