/*
 * Cancels the dialog on any button press; kind 0 and every other kind take the same path, so kind
 * has no effect on the outcome.
 */
package app.call.listeners;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                dialog.cancel();
                break;
            default:
                dialog.cancel();
                break;
        }
    }
}
