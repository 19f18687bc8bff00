package app.cert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.d0_2;
import androidx.fragment.app.s_2;

/**
 * cancelListener is forwarded on cancel; a preset dialog takes precedence over the lazily built
 * AlertDialog.
 */
public class ErrorDialogFragment extends s_2 {
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog alertDialog;

    @Override
    public final void D(d0_2 d0_2Var, String str) {
        super.D(d0_2Var, str);
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public final Dialog z(Bundle bundle) {
        Dialog dialog = this.dialog;
        if (dialog == null) {
            // Cleared before returning a fallback dialog, which replaces the preset one.
            q_3 = false;
            if (this.alertDialog == null) {
                Context context = getContext();
                com.bumptech.glide.d_2.i(context);
                // Created once and reused on later calls, so recreation keeps the same empty
                // dialog.
                this.alertDialog = new AlertDialog.Builder(context).create();
            }
            return this.alertDialog;
        }
        return dialog;
    }
}
