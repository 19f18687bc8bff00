/*
 * Reacts to LoginFragment dialog buttons by action number. The actions are: dismiss the dialog,
 * set the provider and retry the host config fetch, email the logs, cancel and call
 * LoginFragment's static mode method with false, or record acceptance and call it with true.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.logging.AppUtils;

public final class LoginDialogListener implements DialogInterface.OnClickListener {

    public final int action;
    public final LoginFragment fragment;

    public LoginDialogListener(LoginFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                //cancel
                if (dialog != null)
                    dialog.dismiss();
                return;
            case 1:
                //try again
                LoginFragment.loginProvider = "ALLEGIANT";
                this.fragment.fetchHostConfig();
                if (dialog != null)
                    dialog.cancel();
                return;
            case 2:
                // This action leaves the dialog open, unlike the others.
                AppUtils.sendFeedbackEmail(this.fragment.getActivity(), "Logs sent from login process");
                return;
            case 3:
                //cancel
                if (dialog != null)
                    dialog.cancel();
                LoginFragment.enterAllegiantMode(this.fragment, false);
                return;
            default:
                //ok
                SharedPreferences.Editor editor = this.fragment.loginPrefs.edit();
                editor.putBoolean("accepted_mlp_dialog", true).apply();
                LoginFragment.enterAllegiantMode(fragment, true);
                return;
        }
    }
}
