/*
 * Replaces the fragment's dialog with an AppCompatDialog and applies the requested style through
 * the AppCompat delegate; any dialog that is not an AppCompatDialog gets the superclass setup
 * instead.
 */
package app.ui4;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

public class AppDialogFragment extends DialogFragment {
    @Override // androidx.fragment.app.DialogFragment
    public final void setupDialog(Dialog dialog, int i) {
        if (!(dialog instanceof AppCompatDialog)) {
            super.setupDialog(dialog, i);
            return;
        }
        AppCompatDialog appDialog = (AppCompatDialog) dialog;
        // Styles 1 and 2 only request feature 1. Style 3 first adds window flags 24 and then
        // requests the same feature. Any other style returns with the dialog unchanged.
        if (i != 1 && i != 2) {
            if (i != 3) {
                return;
            }
            dialog.getWindow().addFlags(24);
        }
        appDialog.getDelegate().requestWindowFeature(1);
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        return new AppCompatDialog(getContext(), getTheme());
    }
}
