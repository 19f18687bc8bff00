/*
 * Marks the contact being edited as changed whenever an attached text field changes. It does this
 * by setting the static EditContactFragment.sContactsChanged flag after each edit; every mode
 * value acts identically.
 */
package app.chat;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanralin.snapmobileandroid.fragments.tabs.details.EditContactFragment;

public final class EditContactChangeWatcher implements TextWatcher {
    public final int mode;

    public EditContactChangeWatcher(int i) {
       this.mode = i;
    }

    @Override
    public final void afterTextChanged(Editable editable) {

        switch (mode) {
            case 0:
                // This watcher only ever sets the flag to true and never clears it.
                EditContactFragment.sContactsChanged = true;
                return;
            case 1:
              EditContactFragment.sContactsChanged = true;

                return;
            case 2:
                EditContactFragment.sContactsChanged = true;
                return;
            case 3:
                EditContactFragment.sContactsChanged = true;
                return;
            default:
                EditContactFragment.sContactsChanged = true;
                return;
        }
    }

    /**
     * The before-change and on-change callbacks do nothing, so only afterTextChanged sets the
     * flag.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
