package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import org.linphone.LinphoneService;

import com.lanralin.snapmobileandroid.objects.MyConnection;

import app.logging.AppUtils;

// mode 0: call timeout, mode 1: invalid call check, otherwise: released call check
public final class CallNotificationRunnable implements Runnable {
    /**
     * The mode selects one of three checks at run time; see the switch in run.
     */
    public final int mode;
    public final Context context;

    public CallNotificationRunnable(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g",
                        "cancelAllCallNotifications Timeout handler posting...");
                CallNotificationUtility.cancelAllCallNotifications(context);
                try {
                    // Clears every pending timeout callback, including this runnable if it was
                    // posted again.
                    CallNotificationUtility.timeoutHandler.removeCallbacksAndMessages(null);
                    return;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            case 1:
                AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "Invalid call handler posting");
                // Notifications are only cancelled once the service is ready and the invalid-call
                // check allows it; otherwise the runnable reposts itself while shouldKeepChecking
                // holds.
                if (LinphoneService.isReady() && CallNotificationUtility.isReadyToCancel(true)) {
                    AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g",
                            "cancelAllCallNotifications Invalid call handler posting...");
                    CallNotificationUtility.cancelAllCallNotifications(context);
                    CallNotificationUtility.invalidCallHandler.removeCallbacksAndMessages(null);
                } else if (CallNotificationUtility.shouldKeepChecking()) {
                    // check again later
                    CallNotificationUtility.invalidCallHandler.postDelayed(this, MyConnection.callCheckDelayMs);
                }
                return;
            default:
                AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g",
                        "cancelAllCallNotifications Released call handler posting...");
                if (LinphoneService.isReady() && CallNotificationUtility.isReadyToCancel(false)) {
                    AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g",
                            "cancelAllCallNotifications postDelayed run...");
                    CallNotificationUtility.cancelAllCallNotifications(context);
                    CallNotificationUtility.releasedCallHandler.removeCallbacksAndMessages(null);
                } else if (CallNotificationUtility.shouldKeepChecking()) {
                    // The released-call retry is posted on invalidCallHandler with a fixed 5000 ms
                    // delay, so clearing releasedCallHandler does not remove it.
                    CallNotificationUtility.invalidCallHandler.postDelayed(this, 5000L);
                }
                return;
        }
    }
}
