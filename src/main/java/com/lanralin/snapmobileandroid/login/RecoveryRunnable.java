/*
 * Builds an account recovery email request and sends it through ApiClient's email/create call,
 * taking the input from fields on LoginActivity's fragments. Mode 0 reads HostInputFragment's user
 * and extra fields for a forgotten-username email. Any other mode reads CredentialsFragment's
 * login field for a password-reset email. Field values are URL-encoded as UTF-8 and joined into a
 * form-style string with a sender taken from resources and a fixed subject, template and
 * client_id.
 */
package com.lanralin.snapmobileandroid.login;

import app.api.ApiClient;

import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.net.URLEncoder;

public final class RecoveryRunnable implements Runnable {

    public final int mode;
    public final LoginActivity activity;

    public RecoveryRunnable(LoginActivity loginActivity, int mode) {
        this.mode = mode;
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        int currentMode = this.mode;
        LoginActivity loginActivity = this.activity;
        switch (currentMode) {
            case 0:
                // getClass throws NullPointerException here if hostInputFragment is null, before
                // any field is read.
                loginActivity.hostInputFragment.getClass();
                String emails = "";
                try {
                    // URL-encoding turns "a b@c" into "a+b%40c"; if encoding fails, the value
                    // stays empty.
                    emails = URLEncoder.encode(loginActivity.hostInputFragment.userEdit.getText().toString(), "UTF-8");
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                String username = "";
                try {
                    username = URLEncoder.encode(loginActivity.hostInputFragment.extraEdit.getText().toString(), "UTF-8");
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                String sender = loginActivity.getResources().getString(2131952528);
                String paramString;
                // An empty extra field leaves out the user parameter; otherwise user is appended
                // after recipient.
                if ("".equals(username)) {
                    paramString = "sender=" + sender + "&subject=Your%20Login%20Recovery&template=forgotten_username_email.php&recipient=" + emails + "&client_id=ALLEGIANT";
                } else {
                    paramString = "sender=" + sender + "&subject=Your%20Login%20Recovery&template=forgotten_username_email.php&recipient=" + emails + "&user=" + username + "&client_id=ALLEGIANT";
                }
                ApiClient.fetchJsonObject("email", "create", paramString, VolleyUtility.getUserAgent(loginActivity), true);
                return;
            default:
                // As in mode 0, a null credentialsFragment throws here before any request is
                // built.
                loginActivity.credentialsFragment.getClass();
                String user = "";
                try {
                    user = URLEncoder.encode(loginActivity.credentialsFragment.loginEdit.getText().toString(), "UTF-8");
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                String from = loginActivity.getResources().getString(2131952528);
                // The login text is sent as username, and unlike mode 0 no recipient is included.
                paramString = "sender=" + from + "&subject=Your%20Password%20Security&template=password_reset_email.php&username=" + user + "&client_id=ALLEGIANT";
                ApiClient.fetchJsonObject("email", "create", paramString, VolleyUtility.getUserAgent(loginActivity), true);
                return;
        }
    }
}
