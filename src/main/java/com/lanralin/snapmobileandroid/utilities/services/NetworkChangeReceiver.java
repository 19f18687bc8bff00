/*
 * Runs on each connectivity broadcast. It records whether a connected active network exists,
 * passes that to the SIP core, and updates the main activity's offline and status views. Losing
 * the network marks a pending reconnect, and regaining it flushes queued Volley requests. A
 * ringing incoming call is declined when the network is gone.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import app.activity.listeners.CallManager;

import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallIncomingActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Starts as true, so code reading it before the first broadcast treats the network as up.
     */
    public static boolean isConnected = true;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }

        // False when the connectivity service is unavailable, when there is no active network, or
        // when that network is not connected.
        isConnected = (activeNetwork != null) && activeNetwork.isConnected();

        // The SIP core follows the network: its registration drops when the network is lost and
        // is made again when the network is back.
        if (CallManager.getCore() != null) {
            CallManager.getCore().setNetworkReachable(isConnected);
        }

        if (LinphoneActivity.isInstantiated()) {
            LinphoneActivity mainActivityInstance = LinphoneActivity.instance;

            // This else branch is also taken when connected but offlineView is null; the inner
            // check then skips onNetworkLost, so nothing happens in that case.
            if (isConnected && mainActivityInstance.offlineView != null) {
                mainActivityInstance.offlineView.setVisibility(View.GONE);
                if (LinphoneActivity.pendingReconnect) {
                    VolleyUtility.flushPendingRequests(mainActivityInstance);
                    // Cleared after the flush, so later connected broadcasts do not flush again
                    // until a new loss sets the flag.
                    LinphoneActivity.pendingReconnect = false;
                }
            } else {

                if (mainActivityInstance.offlineView != null) {
                    LinphoneActivity.pendingReconnect = true;
                    mainActivityInstance.offlineView.setVisibility(View.VISIBLE);

                    if (mainActivityInstance.statusView != null)
                        mainActivityInstance.statusView.setVisibility(View.GONE);

                    mainActivityInstance.onNetworkLost();
                } else {
                    if (!isConnected) {
                        mainActivityInstance.onNetworkLost();
                    }
                }
            }
        }

        // Without a network the incoming call cannot be answered, so it is declined whether or not
        // the main activity exists.
        if (!isConnected && CallIncomingActivity.isActive()) {
            CallIncomingActivity.activeInstance.declineCall();
        }
    }
}
