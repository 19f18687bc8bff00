// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging is not served): the push token is the system property firebase.messaging.token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * getToken gives the value of the system property firebase.messaging.token (set it in a test or
 * with -Dfirebase.messaging.token=...); with none set it fails as FCM does without its service
 * (IOException "SERVICE_NOT_AVAILABLE"). deleteToken clears the property.
 */
public class FirebaseMessaging {
    static final String TOKEN_PROPERTY = "firebase.messaging.token";
    private static FirebaseMessaging instance;
    private static ScheduledExecutorService syncExecutor;

    private FirebaseMessaging() {
    }

    /**
     * No FirebaseApp is needed here; FCM's getInstance throws when the default app is not
     * initialized.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        String token = System.getProperty(TOKEN_PROPERTY);
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        System.clearProperty(TOKEN_PROPERTY);
        return Tasks.forResult(null);
    }

    /** Runs a token sync task after the delay on FCM's background thread. */
    public static synchronized void enqueueTaskWithDelaySeconds(Runnable task, long delaySeconds) {
        if (syncExecutor == null) {
            syncExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        syncExecutor.schedule(task, delaySeconds, TimeUnit.SECONDS);
    }
}
