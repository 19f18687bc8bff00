/*
 * Handles button taps on LoginActivity dialogs, choosing the action from the mode number passed to
 * the constructor. Depending on the mode, a tap closes the dialog, emails the logs and then closes
 * it, cancels it, or returns to the login screen.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

import app.logging.AppUtils;

public final class LoginDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final int mode;
    public final LoginActivity activity;

    public LoginDialogClickListener(LoginActivity loginActivity, int i) {
        this.mode = i;
        this.activity = loginActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int currentMode = this.mode;
        LoginStep loginState = LoginStep.LOGIN;
        LoginActivity loginActivity = this.activity;
        // Mode 0 dismisses while mode 2 cancels, so only mode 2 fires the dialog's cancel
        // listener. Mode 4 and all higher modes show loginFragment and set currentScreen to LOGIN
        // together, keeping the shown fragment and the recorded screen in step.
        switch (currentMode) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                AppUtils.sendFeedbackEmail(loginActivity, "Logs sent from login process");
                dialogInterface.dismiss();
                return;
            case 2:
                dialogInterface.cancel();
                return;
            case 3:
                break;
            case 4:
                loginActivity.showFragment(loginActivity.loginFragment);
                loginActivity.currentScreen = loginState;
                return;
            default:
                loginActivity.showFragment(loginActivity.loginFragment);
                loginActivity.currentScreen = loginState;
                return;
        }
    }
}
