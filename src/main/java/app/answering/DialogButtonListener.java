/*
 * Closes an alert dialog from one of its buttons. Kind 0 dismisses it quietly. Any other kind
 * cancels it, which also fires the dialog's cancel listener before it closes.
 */
package app.answering;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.cancel();
                return;
        }
    }
}
