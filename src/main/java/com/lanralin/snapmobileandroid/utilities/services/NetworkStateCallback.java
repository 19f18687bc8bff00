/*
 * Forwards connectivity callbacks to a LoginActivity, passing true when a network becomes
 * available and false when one is lost, and records in wasLost that a loss has happened.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.net.ConnectivityManager;
import android.net.Network;

import com.lanralin.snapmobileandroid.login.LoginActivity;

/** Network monitor: notifies LoginActivity when connectivity changes. */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public boolean wasLost = false;
    public final LoginActivity activity;

    public NetworkStateCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        activity.updateNetworkState(true);
    }

    @Override
    public final void onLost(Network network) {
        // Set before the activity is told, and nothing in this class clears it afterwards.
        wasLost = true;
        activity.updateNetworkState(false);
    }
}
