/*
 * Handles taps on LoginFragment views by action number. Action 0 starts the Google sign-in path
 * unless the mlp dialog must be shown first, action 1 calls LoginFragment.startOfficeLogin with
 * false, and any other value opens the system wireless settings screen.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

public final class LoginFragmentClickListener implements android.view.View.OnClickListener {

    public final int action;
    public final LoginFragment fragment;

    public LoginFragmentClickListener(LoginFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0: {
                String[] scopes = LoginFragment.SCOPES;
                // When the dialog is needed, it is shown instead and no sign-in state changes.
                // Otherwise the loading overlay appears, isGoogle and loginAlreadyAttempted are
                // set, and login_type "google" is saved. loginAlreadyAttempted also stops
                // LoginFragmentCallback from starting a saved-credential lookup.
                if (this.fragment.shouldShowMlpDialog()) {
                    this.fragment.showMlpDialog();
                    return;
                } else {
                    this.fragment.loadingLayout.setVisibility(View.VISIBLE);
                    this.fragment.isGoogle = true;
                    this.fragment.loginAlreadyAttempted = true;
                    SharedPreferences.Editor editor = this.fragment.loginPrefs.edit();
                    editor.putString("login_type", "google").apply();
                    return;
                }
            }
            case 1:
                LoginFragment.startOfficeLogin(this.fragment, false);
                return;
            default:
                this.fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
