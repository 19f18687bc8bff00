/*
 * Watches an email field in the contact editor and flags the contact as changed after every edit.
 * When validation is on, each keystroke rechecks every email row in the fragment's emailContainer,
 * in order. The scan stops at the first row that is empty or fails the platform email pattern. An
 * empty row has its error cleared, while an invalid row shows an error and takes focus.
 */
package app.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ViewGroup;
import android.widget.EditText;

import app.logging.AppUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.EditContactFragment;

public final class EmailFieldWatcher implements TextWatcher {
    public final EditContactFragment fragment;
    public final ViewGroup container;
    /**
     * When false, the watcher only sets the changed flag and runs no checks.
     */
    public final boolean validate;

    public EmailFieldWatcher(EditContactFragment editContactFragment, boolean validate, ViewGroup viewGroup) {
        this.fragment = editContactFragment;
        this.validate = validate;
        this.container = viewGroup;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        EditContactFragment.sContactsChanged = true;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        if (this.validate) {
            EditContactFragment editContactFragment = this.fragment;
            // With no rows there is nothing to check, and no row is added.
            if (editContactFragment.emailContainer.getChildCount() <= 0) {
                AppUtils.logDebugDetail("EditContactFragment", "onTextChanged: Email field nor valid");
                return;
            }
            for (int i4 = 0; i4 < editContactFragment.emailContainer.getChildCount(); i4++) {
                TextInputLayout textInputLayout = (TextInputLayout) editContactFragment.emailContainer.getChildAt(i4).findViewById(R.id.layoutEmailAddresss);
                EditText editText = (EditText) textInputLayout.findViewById(R.id.emailAddress);
                // A blank row stops the scan, so a new row is added only while no row is blank.
                // Once an empty row has been appended, later keystrokes stop there and no further
                // empty rows pile up.
                if (editText.getText().toString().trim().isEmpty()) {
                    textInputLayout.setErrorEnabled(false);
                    AppUtils.logDebugDetail("EditContactFragment", "onTextChanged: Email field nor valid");
                    return;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
                    textInputLayout.setError("Invalid Email address, ex: abc@example.com");
                    // The keyboard mode is changed only when the field actually took focus.
                    if (editText.requestFocus()) {
                        editContactFragment.getActivity().getWindow().setSoftInputMode(5);
                    }
                    AppUtils.logDebugDetail("EditContactFragment", "onTextChanged: Email field nor valid");
                    return;
                } else {
                    textInputLayout.setErrorEnabled(false);
                }
            }
            // Every field holds a valid address, so offer an empty one for the next entry
            AppUtils.logDebugDetail("EditContactFragment", "onTextChanged: All email fields are valid");
            editContactFragment.emailContainer.addView(editContactFragment.createEmailLayout("", this.container, false, true));
        }
    }
}
