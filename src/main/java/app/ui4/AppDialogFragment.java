package app.ui4;

import android.app.Dialog;
import android.os.Bundle;

public class AppDialogFragment extends androidx.fragment.app.s_2 {
    @Override // androidx.fragment.app.s_2
    public final void C(Dialog dialog, int i) {
        // Other dialogs keep the superclass behaviour.
        if (!(dialog instanceof AppDialog)) {
            super.C(dialog, i);
            return;
        }
        AppDialog appDialog = (AppDialog) dialog;
        // Modes 1 and 2 only request feature 1. Mode 3 also adds flags 24 (not focusable and not
        // touchable) first. Any other mode changes nothing.
        if (i != 1 && i != 2) {
            if (i != 3) {
                return;
            }
            dialog.getWindow().addFlags(24);
        }
        appDialog.getDelegate().requestWindowFeature(1);
    }

    @Override // androidx.fragment.app.s_2
    public Dialog z(Bundle bundle) {
        return new AppDialog(getContext(), this.n);
    }
}
