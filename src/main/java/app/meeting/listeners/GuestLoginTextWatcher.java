/*
 * Validates one field of the guest login fragment on every text change. Mode 0 checks the name
 * field and any other mode checks the email field. A field that is empty after trimming gets the
 * error message and a hint colour from resources; a field with text has its error turned off. Only
 * onTextChanged does any work.
 */
package app.meeting.listeners;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;
import com.lanralin.snapmobileandroid.video.GuestLoginFragment;

import androidx.core.content.ContextCompat;

public final class GuestLoginTextWatcher implements TextWatcher {
    public final int mode;
    public final GuestLoginFragment fragment;

    public GuestLoginTextWatcher(GuestLoginFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;

    }

    @Override
    public final void afterTextChanged(Editable editable) {}

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {

        switch (mode) {
            case 0:
                // The check reads the field's current text, not the text argument, and trims it
                // first, so input made only of whitespace counts as empty.
                if (!this.fragment.nameEditText.getText().toString().trim().equals("")) {
                    this.fragment.nameLayout.setErrorEnabled(false);
                } else {
                    // The error string and hint colour are both resource IDs resolved through the
                    // fragment and its context.
                    this.fragment.nameLayout.setError(this.fragment.getString(2131952702));
                    TextInputLayout layout = this.fragment.nameLayout;
                    Context context = this.fragment.getContext();
                    layout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, 2131099763)));
                }
                return;
            default:
                // Same check as mode 0, applied to the email field and layout.
                if (!this.fragment.emailEditText.getText().toString().trim().equals("")) {
                    this.fragment.emailLayout.setErrorEnabled(false);
                } else {
                    this.fragment.emailLayout.setError(this.fragment.getString(2131952702));
                    TextInputLayout layout = this.fragment.emailLayout;
                    Context context = this.fragment.getContext();
                    layout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, 2131099763)));
                }
                return;
        }
    }
}
