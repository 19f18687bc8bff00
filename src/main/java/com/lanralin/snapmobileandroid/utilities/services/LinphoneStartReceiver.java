/*
 * Makes sure the call manager has a running core and then switches on SIP registration for that
 * core's default account. The core is created only when none exists. The receiver stops early,
 * only logging, when the core is still missing after that attempt.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import app.activity.listeners.CallManager;
import app.logging.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;

public class LinphoneStartReceiver extends BroadcastReceiver {

    public LinphoneStartReceiver() {}

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String logFilename = "LinphoneStartReceiver";

        AppUtils.logDebugDetail(logFilename, "registerToLinphone");

        if (CallManager.getCore() == null) {
            AppUtils.logDebugDetail(logFilename, "Creating LinphoneManager");
            // Only reached when no core exists, so a repeated broadcast with a live core goes to
            // the else branch and starts nothing new.
            CallManager.createAndStart(context, true);
        } else {
            AppUtils.logDebugDetail(logFilename, "LinphoneManager.createAndStart lc != null ");
        }

        // The core is read again because createAndStart may still have left it null; in that case
        // the receiver returns below and registration is not touched.
        final Core lc = CallManager.getCore();
        if (lc == null) {
            AppUtils.logDebugDetail(logFilename, "LinphoneManager still null");
            return;
        }
        // The params are cloned, changed and set back as a whole, because editing the object
        // returned by getParams would not reach the account. With no default account the receiver
        // stops without touching registration.
        final Account account = lc.getDefaultAccount();
        if (account == null) {
            AppUtils.logDebugDetail(logFilename, "No default account");
            return;
        }
        // If the account has no params, requireNonNull throws NullPointerException out of
        // onReceive before clone is reached.
        AccountParams params = Objects.requireNonNull(account.getParams()).clone();
        params.setRegisterEnabled(true);
        account.setParams(params);
        AppUtils.logDebugDetail(logFilename, "LinphoneManager.createAndStart lc != null  2 ");

    }
}
