/*
 * Keeps the add-contact form's required name and email fields flagged while they are blank. After
 * each edit, the chosen field is trimmed and tested. A blank field shows an error and the colorE
 * hint, and a filled one clears both. Every edit also sets AddContactFragment.pendingFlag.
 */
package app.chat;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.AddContactFragment;

public final class RequiredFieldTextWatcher implements TextWatcher {

    /**
     * 0 watches nameField with labelLayout and 1 watches emailField with helperLayout; any other
     * value only sets the pending flag.
     */
    public final int index;
    public final AddContactFragment fragment;

    public RequiredFieldTextWatcher(AddContactFragment fragment, int fieldType)
    {
        this.index = fieldType;
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        switch (index)
        {
            case 0:
                // The field is read directly rather than through s. Because of the trim, text of
                // only spaces such as "   " counts as empty and shows the error.
                if (!fragment.nameField.getText().toString().trim().equals("")) {
                    fragment.labelLayout.setErrorEnabled(false);
                    // hintColor restores the normal hint colour that the error branch replaced
                    // with colorE.
                    fragment.labelLayout.setDefaultHintTextColor(ColorStateList.valueOf(fragment.hintColor));
                } else {
                    // Display error message when no text is entered
                    fragment.labelLayout.setError(fragment.getString(R.string.empty_add_contact_string));
                    fragment.labelLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(fragment.getContext(), R.color.colorE)));
                }
                break;
            case 1:
                if (!fragment.emailField.getText().toString().trim().equals("")) {
                    fragment.helperLayout.setErrorEnabled(false);
                    fragment.helperLayout.setDefaultHintTextColor(ColorStateList.valueOf(fragment.hintColor));
                } else {
                    fragment.helperLayout.setError(fragment.getString(R.string.empty_add_contact_string));
                    fragment.helperLayout.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat
                            .getColor(fragment.getContext(), R.color.colorE)));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        AddContactFragment.pendingFlag = true;
    }
}
