/*
 * Runnable posted on CallNotificationUtility's handlers to clear call notifications. Mode 0
 * cancels them at once and empties callTimeoutHandler. The other modes poll: when LinphoneService
 * is ready and isInvalidCall agrees, they cancel and empty their handler. Otherwise, while
 * notifications are still pending, they repost this same instance on delayedTaskHandler, and
 * polling stops once neither holds.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;

import org.linphone.LinphoneService;

import com.lanralin.snapmobileandroid.objects.MyConnection;

import app.logging.AppUtils;

// mode 0: call timeout, mode 1: invalid call check, otherwise: released call check
public final class CallNotificationRunnable implements Runnable {
    /**
     * Fixed at construction, so a reposted instance takes the same branch every time.
     */
    public final int mode;
    /**
     * Kept for as long as the runnable stays posted, and passed to cancelAllCallNotifications on
     * each attempt.
     */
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
                // Cancels first, then passes null to removeCallbacksAndMessages, which drops every
                // pending callback and message on callTimeoutHandler.
                CallNotificationUtility.cancelAllCallNotifications(context);
                try {
                    CallNotificationUtility.callTimeoutHandler.removeCallbacksAndMessages(null);
                    return;
                } catch (Exception e) {
                    // Rethrows unchecked so the failure surfaces on the handler's thread instead
                    // of being ignored.
                    throw new RuntimeException(e);
                }
            case 1:
                AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "Invalid call handler posting");
                // Notifications are only cancelled once the service is ready and the invalid-call
                // check allows it; otherwise the runnable reposts itself while call notifications
                // are pending.
                if (LinphoneService.isReady() && CallNotificationUtility.isInvalidCall(true)) {
                    AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g",
                            "cancelAllCallNotifications Invalid call handler posting...");
                    CallNotificationUtility.cancelAllCallNotifications(context);
                    // Clearing delayedTaskHandler also drops any pending repost of this runnable,
                    // which ends the polling.
                    CallNotificationUtility.delayedTaskHandler.removeCallbacksAndMessages(null);
                } else if (CallNotificationUtility.hasPendingCallNotifications()) {
                    // check again later
                    CallNotificationUtility.delayedTaskHandler.postDelayed(this, MyConnection.timeoutMillis);
                }
                return;
            default:
                AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g",
                        "cancelAllCallNotifications Released call handler posting...");
                // Passes false here, where mode 1 passes true, so the two checks can disagree on
                // whether to cancel.
                if (LinphoneService.isReady() && CallNotificationUtility.isInvalidCall(false)) {
                    AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g",
                            "cancelAllCallNotifications postDelayed run...");
                    CallNotificationUtility.cancelAllCallNotifications(context);
                    CallNotificationUtility.cleanupHandler.removeCallbacksAndMessages(null);
                } else if (CallNotificationUtility.hasPendingCallNotifications()) {
                    // The released-call retry is posted on delayedTaskHandler with a fixed 5000 ms
                    // delay, so clearing cleanupHandler does not remove it.
                    CallNotificationUtility.delayedTaskHandler.postDelayed(this, 5000L);
                }
                return;
        }
    }
}
