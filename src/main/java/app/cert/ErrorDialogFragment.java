/*
 * Dialog fragment that shows a supplied Dialog when one is set and otherwise shows a lazily built
 * empty AlertDialog. Cancellation is forwarded to an optional listener.
 */
package app.cert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorDialogFragment extends DialogFragment {
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog alertDialog;

    @Override
    public final void show(FragmentManager d0_2Var, String str) {
        super.show(d0_2Var, str);
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no listener set, cancellation does nothing further.
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }

    /**
     * With no supplied dialog, this turns off showsDialog and creates the fallback AlertDialog
     * once, reusing it on later calls. getContext must be non-null at that point or checkNotNull
     * throws.
     */
    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = this.dialog;
        if (dialog == null) {
            setShowsDialog(false);
            if (this.alertDialog == null) {
                Context context = getContext();
                Preconditions.checkNotNull(context);
                this.alertDialog = new AlertDialog.Builder(context).create();
            }
            return this.alertDialog;
        }
        return dialog;
    }
}
