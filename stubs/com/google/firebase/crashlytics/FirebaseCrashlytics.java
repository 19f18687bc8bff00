// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (firebase-crashlytics is not served): keeps the user id and log lines in memory, sends nothing.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;
    private final List<String> logs = new ArrayList<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
        Log.d(TAG, "User id: " + identifier);
    }

    public synchronized void log(String message) {
        // This list grows without limit, while Crashlytics keeps only about the newest 64 KB of
        // log.
        logs.add(message);
        Log.d(TAG, message);
    }
}
