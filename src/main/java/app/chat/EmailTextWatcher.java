/*
 * Validates the repeated email fields of the add-contact form as the user types. Once all current
 * fields hold valid addresses, it appends a new empty field. Fields are checked in order, and the
 * scan stops at the first empty or badly formed one. A bad field gets an error and focus, with the
 * keyboard forced open. Any edit also marks the form as changed through
 * AddContactFragment.pendingFlag.
 */
package app.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import app.logging.AppUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.AddContactFragment;

public final class EmailTextWatcher implements TextWatcher {

    public final ViewGroup container;
    public final AddContactFragment fragment;

    public EmailTextWatcher(AddContactFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.container = container;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isValid = true;

        // Every child of fieldsContainer must hold an emailTextLayout wrapping a
        // contact_custom_field, or findViewById returns null and the next call throws.
        for (int index = 0; index < fragment.fieldsContainer.getChildCount(); index++) {
            View fieldView = fragment.fieldsContainer.getChildAt(index);
            TextInputLayout textInputLayout = fieldView.findViewById(R.id.emailTextLayout);
            EditText editText = textInputLayout.findViewById(R.id.contact_custom_field);

            if (editText.getText().toString().trim().isEmpty()) {
                // The field appended below starts empty, so later edits stop at it and only one
                // trailing empty field is added at a time. With no children at all, the loop is
                // skipped and a field is added.
                textInputLayout.setErrorEnabled(false); // an empty field ends the check without an error
                isValid = false;
                break;
            }

            String email = editText.getText().toString();
            // The first field that fails Patterns.EMAIL_ADDRESS stops the scan, and the fields
            // after it are not checked on this pass.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                textInputLayout.setError(fragment.getString(R.string.invalid_email_string));
                isValid = false;

                // The keyboard is forced visible only when the field actually took focus.
                if (editText.requestFocus()) {
                    fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                            .SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                break;
            }
            textInputLayout.setErrorEnabled(false);
        }

        // Add a new field once every field holds a valid address
        if (isValid) {
            AppUtils.logDebugDetail("AddContactFragment", "onTextChanged: All email fields are valid");
            View extraField = fragment.createExtraField(container, false);
            fragment.fieldsContainer.addView(extraField);
        } else {
            AppUtils.logDebugDetail("AddContactFragment", "onTextChanged: Email field nor valid");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        AddContactFragment.pendingFlag = true;
    }

}
