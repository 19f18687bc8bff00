// Stand-in for Firebase Cloud Messaging's internal SyncTask (package-private in firebase-messaging, which is not served).
package com.google.firebase.messaging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Token sync job for one FirebaseMessaging instance; run() refreshes the push token. */
public class A_2 implements Runnable {
    public final FirebaseMessaging e;
    private final Context context;

    public A_2(FirebaseMessaging firebaseMessaging, Context context) {
        this.e = firebaseMessaging;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** True when the device has a connected network (SyncTask.isDeviceConnected). */
    public boolean a() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void run() {
        // The result is dropped and never retried, unlike FCM's SyncTask.
        e.getToken();
    }
}
