/*
 * Runs one of three checks against the Linphone core and, when the check finds no active call,
 * tears down every pending call notification and connection through
 * MyConnection.rejectPendingCalls. The kind field picks the check and its log text: 0 logs as a
 * timeout, 1 as an invalid call, and any other value as a released call. Instances are Runnables,
 * so whoever posts them decides when the check runs; the task keeps no state beyond its two final
 * fields.
 */
package com.lanralin.snapmobileandroid.objects;

import app.logging.AppUtils;

import org.linphone.LinphoneService;

import java.util.HashMap;

public final class ConnectionTask implements Runnable {
    public final int kind;
    public final MyConnection connection;

    public ConnectionTask(MyConnection connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        MyConnection connection = this.connection;
        // Every path returns once its check is done.
        switch (kind) {
            case 0:
                // Passing true means a missing core counts as no active call, so kind 0 rejects
                // even before the core exists.
                if (MyConnection.hasNoActiveCall(connection, true)) {
                    AppUtils.logDebugDetail(MyConnection.LOG_TAG, "call timeout handler posting");
                    MyConnection.rejectPendingCalls(connection);
                    return;
                }
                return;
            case 1:
                // Kinds 1 and other also need LinphoneService.isReady() to be true before pending calls
                // are rejected.
                if (LinphoneService.isReady() && MyConnection.hasNoActiveCall(connection, true)) {
                    AppUtils.logDebugDetail(MyConnection.LOG_TAG, "invalid call handler posting");
                    MyConnection.rejectPendingCalls(connection);
                    return;
                }
                HashMap pendingCallIds = MyConnection.pendingCallIds;
                return;
            default:
                // Passing false here means a released-call check never rejects while the core is
                // null.
                if (LinphoneService.isReady() && MyConnection.hasNoActiveCall(connection, false)) {
                    AppUtils.logDebugDetail(MyConnection.LOG_TAG, "released call handler posting");
                    MyConnection.rejectPendingCalls(connection);
                    return;
                }
                return;
        }
    }
}
