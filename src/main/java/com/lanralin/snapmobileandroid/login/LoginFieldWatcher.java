/*
 * Saves the username or password to preferences on every keystroke, depending on the action
 * number. Action 0 writes the trimmed username field to loginPrefs, and any other action writes
 * the trimmed password field to credentialPrefs. Both preference objects are created lazily on the
 * fragment and reused after that.
 */
package com.lanralin.snapmobileandroid.login;

import app.util.CallIdMapper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

public final class LoginFieldWatcher implements TextWatcher {
    public final int action;
    public final LoginFragment fragment;

    public LoginFieldWatcher(LoginFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int prevLength, int updateFrom, int removed) {
    }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int count) {
        // Automatically cache login field entry
        switch (this.action) {
            case 0:
                // A fragment with no context has no preferences, so the change is dropped.
                if (this.fragment.getContext() != null) {
                    if (this.fragment.loginPrefs == null) {
                        // Created once and stored on the fragment, so later keystrokes and the
                        // rest of LoginFragment share the same instance.
                        this.fragment.loginPrefs = this.fragment.getContext().getSharedPreferences(this.fragment.getString(2131952905), Context.MODE_PRIVATE);
                    }
                    if (this.fragment.loginPrefs != null) {
                        // The value comes from usernameField rather than from input, and it is
                        // trimmed, so "  abc " is stored as "abc".
                        this.fragment.loginPrefs.edit().putString(this.fragment.getString(2131952910), this.fragment.usernameField.getText().toString().trim()).apply();
                    }
                }
                return;
            default:
                if (this.fragment.getContext() != null) {
                    if (this.fragment.credentialPrefs == null) {
                        // If the secure preferences can't be opened, the error is printed and the
                        // password isn't saved. credentialPrefs stays null, so the next keystroke
                        // tries again.
                        try {
                            this.fragment.credentialPrefs = CallIdMapper.getSecurePreferences(this.fragment.getContext());
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                    if (this.fragment.credentialPrefs != null) {
                        this.fragment.credentialPrefs.edit().putString(this.fragment.getString(2131952907), this.fragment.passwordField.getText().toString().trim()).apply();
                    }
                }
                return;
        }
    }
}
