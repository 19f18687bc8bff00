// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not served): hands a pushed message or token to the app's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A message comes as the intent FCM sends: action com.google.android.c2dm.intent.RECEIVE with the
 * message's keys as string extras, e.g. from a test, or on a device
 * `adb shell am startservice -a com.google.android.c2dm.intent.RECEIVE --es alert token_refresh <service>`.
 * Action com.google.firebase.messaging.NEW_TOKEN with the extra "token" goes to onNewToken. Each
 * intent is handled on the service's own background thread, as FCM does.
 */
public abstract class FirebaseMessagingService extends Service {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {
            try {
                handleIntent(intent);
            } finally {
                stopSelfResult(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Every RECEIVE reaches onMessageReceived; FCM drops repeated message ids and routes
        // deleted_messages and send_* types elsewhere.
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
