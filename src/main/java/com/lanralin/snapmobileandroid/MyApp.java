/*
 * Keeps SIP registration in step with whether the app is visible. MyApp observes the process
 * lifecycle. When the app comes to the foreground, it stops SyncForegroundService and then starts
 * the Linphone core, or, if the core is running, turns registration back on. When the app goes to
 * the background, it starts SyncForegroundService, which turns registration off. syncRegistration
 * changes the default account only while no call is in progress, so an active call is never cut
 * off by a change of registration.
 */
package com.lanralin.snapmobileandroid;

import app.activity.listeners.CallManager;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;


import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;

import app.logging.AppUtils;

public class MyApp extends Application implements DefaultLifecycleObserver {
    private static final String TAG = "com.lanralin.snapmobileandroid.MyApp";
    /**
     * Written by onStart and onStop, and read by syncRegistration to choose between enabling and
     * disabling registration.
     */
    public boolean inForeground;
    public Handler handler;

    // Singleton instance
    public static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Sets the static instance first, so other code can reach the application before any
        // lifecycle callback runs.
        instance = this;
        registerLifecycleObserver();
        // Made on the main thread, which onCreate runs on, so registerTask runs there too.
        handler = new Handler();
    }

    /**
     * Register a lifecycle observer to track app foreground/background state
     */
    private void registerLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // Called when the app enters the foreground
        AppUtils.logDebugDetail(TAG, "App in Foreground");
        inForeground = true;
        // Stops the background unregistering service, so it cannot undo the registration enabled
        // below.
        stopService(new Intent(this, SyncForegroundService.class));

        Core core = CallManager.getCore();
        boolean needsStart = core == null;

        if (needsStart) {
            CallManager.createAndStart(getApplicationContext(), true);
            // Runs on a later message loop pass, after createAndStart has returned, and reads the
            // core again then.
            handler.post(registerTask);
        } else {
            syncRegistration(core);
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Called when the app leaves the foreground: the background service unregisters
        AppUtils.logDebugDetail(TAG, "App in Background");
        inForeground = false;
        // startForegroundService obliges the service to call startForeground promptly, which
        // SyncForegroundService does in onStartCommand.
        startForegroundService(new Intent(this, SyncForegroundService.class));
    }

    public void syncRegistration(Core core) {
        Account account = core.getDefaultAccount();
        if (account == null) {
            return;
        }

        // Edits a copy of the params and applies it with setParams.
        AccountParams params = account.getParams().clone();
        boolean isLinphoneRegistered = params.isRegisterEnabled();

        AppUtils.logInfoDetail(TAG, "RegisterEnabled : " + isLinphoneRegistered);
        // Example: in the foreground with registration off and no calls, registration is turned
        // on. With one call active, neither branch runs.
        if (inForeground && !isLinphoneRegistered && core.getCallsNb() == 0) {
            AppUtils.logDebugDetail(TAG, "onResume: Enabling and then refreshing register");
            params.setRegisterEnabled(true);
            core.getDefaultAccount().setParams(params);
        } else if (!inForeground && isLinphoneRegistered && core.getCallsNb() == 0) {
            AppUtils.logDebugDetail(TAG, "onPause: disabling & unregistering");
            params.setRegisterEnabled(false);
            core.getDefaultAccount().setParams(params);
        }
        // Lets the core process pending work, so the new params are acted on at once.
        core.iterate();
    }

    // Posted after the core has been started
    public final Runnable registerTask = () -> {
        Core startedCore = CallManager.getCore();
        if (startedCore != null) {
            syncRegistration(startedCore);
        }
    };
}
