/*
 * Rejects incoming calls when its broadcast arrives. It cancels the incoming-call notifications
 * for the given number and call id, and removes the matching connection-list entries. It then
 * declines every linphone call still ringing and disables registration of the default account when
 * the app is not in the foreground. Finally it destroys any telephony connection found for the
 * call. rejectInProgress is a static flag this class sets to true.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import androidx.core.app.NotificationManagerCompat;

import app.util.CallIdMapper;

import app.activity.listeners.CallManager;

import app.logging.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Reason;

public class RejectCallReceiver extends BroadcastReceiver {
    public static boolean rejectInProgress = false;

    /**
     * Edits a clone of the default account's params, applies it with setParams, then runs iterate
     * so the core acts on the change at once. It does nothing with no core, with no default
     * account, or while the core lists any call.
     */
    public static void unregisterAccount() {
        Core lc = CallManager.getCore();
        AppUtils.logDebugDetail("RejectCallReceiver", "unregisterAccount: lc");
        if (lc != null) {
            AppUtils.logDebugDetail("RejectCallReceiver", "unregisterAccount: lc != null");

            Account defaultAccount = lc.getDefaultAccount();
            AppUtils.logDebugDetail("RejectCallReceiver", "unregisterAccount: defaultAccount");
            if (defaultAccount == null) {
                AppUtils.logDebugDetail("RejectCallReceiver", "unregisterAccount: defaultAccount is null");
            } else {
                AppUtils.logDebugDetail("RejectCallReceiver", "unregisterAccount: defaultAccount not null");

                AccountParams accountParams = defaultAccount.getParams().clone();
                AppUtils.logDebugDetail("RejectCallReceiver", "unregisterAccount: accountParams");
                AppUtils.logDebugDetail("RejectCallReceiver", "unregisterAccount: isRegisterEnabled: " + accountParams.isRegisterEnabled());

                if (lc.getCallsNb() == 0) {
                    AppUtils.logDebugDetail("RejectCallReceiver", "unregisterAccount: disabling & unregistering");
                    accountParams.setRegisterEnabled(false);
                    defaultAccount.setParams(accountParams);
                    lc.iterate();
                }
            }
        }
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // Set before any other work, so it is already true while the rejection is carried out.
        rejectInProgress = true;

        if (intent != null) {
            if (intent.getExtras() != null) {
                BaseBundle extras = intent.getExtras();
                String callId = extras.getString("callId");
                String number = extras.getString("number");

                NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(ctx);
                // Iterates over a copy of the keys because entries are removed inside the loop.
                // Every older pending call id whose stored number equals this number loses its
                // notification and its connection entry.
                for (String anId : new ArrayList<>(MyConnection.olderPendingCallIds.keySet())) {
                    if (MyConnection.olderPendingCallIds.get(anId).equals(number)) {
                        AppUtils.logDebugDetail("RejectCallReceiver", "MyConnection.outOfDateCallids notificationManager.cancel " + anId);
                        notificationHelper.cancel(CallIdMapper.toNotificationId(anId));
                        MyConnection.olderPendingCallIds.remove(anId);
                        MyConnectionList.removeConnection(anId, "");
                    }
                }
                // Cancels the notification ids mapped from both the number and the call id, then
                // drops the number-keyed connection entry.
                notificationHelper.cancel(CallIdMapper.toNotificationId(number));
                notificationHelper.cancel(CallIdMapper.toNotificationId(callId));
                AppUtils.logDebugDetail("RejectCallReceiver", "NEW CODE MyConnectionService.myConnectionList.removeConnection for " + number);
                MyConnectionList.removeConnection(number, "");
                AppUtils.logDebugDetail("RejectCallReceiver", "Rejecting incoming call notification for call id " + number);
            }
        }

        AppUtils.logDebugDetail("RejectCallReceiver","onReceive cancelNotificationAndStopRinging");
        synchronized (this) {
            Core lc = CallManager.getCore();
            if (lc != null) {
                for (Call call : lc.getCalls()) {
                    // Only ringing calls, incoming received or early media, are declined;
                    // connected calls stay up.
                    if (call.getState() == Call.State.IncomingEarlyMedia || call.getState() == Call.State.IncomingReceived) {
                        call.decline(Reason.Declined);
                    }
                }
            }
        }

        try {
            // Exceptions here are printed and swallowed so the telephony cleanup below still runs.
            if (!LinphoneActivity.isInForeground()) {
                unregisterAccount();
                AppUtils.logDebugDetail("RejectCallReceiver","onReceive unregisterFromLinphone");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Check if it is a telephony call so we can auto reject.
        String callId = intent.getExtras().getString("callId");
        String number = intent.getExtras().getString("number");

        // The connection is matched by call id and number together, and the same pair is used for
        // its removal, unlike the number-only removal above.
        MyConnection telephonyConnection = MyConnectionList.findConnection(callId, number);
        if (telephonyConnection != null) {
            AppUtils.logDebugDetail("RejectCallReceiver", "Telephony call rejected");
            telephonyConnection.selfDestroy();
            MyConnectionList.removeConnection(callId, number);
        }
    }

}
