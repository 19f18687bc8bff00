/*
 * Click handler for the biometric bottom sheet's controls. Both kinds cancel the sheet, so its
 * cancel listener runs either way. Any kind other than 0 then asks the fragment to check biometric
 * enrollment.
 */
package app.answering;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogCancelListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final PreferencesFragment fragment;
    public final int kind;

    public DialogCancelListener(PreferencesFragment preferencesFragment, BottomSheetDialog bottomSheetDialog, int kind) {
        this.kind = kind;
        this.fragment = preferencesFragment;
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        BottomSheetDialog bottomSheetDialog = this.dialog;
        switch (this.kind) {
            case 0:
                bottomSheetDialog.cancel();
                return;
            default:
                bottomSheetDialog.cancel();
                int state = PreferencesFragment.NONE;
                // Runs after cancel, so the sheet is already closing when the enrollment check
                // starts.
                fragment.checkBiometricEnrollment();
                return;
        }
    }
}
