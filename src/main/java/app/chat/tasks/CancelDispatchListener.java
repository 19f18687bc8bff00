/*
 * Handles a dialog cancel in different ways, picking the action from an integer kind fixed at
 * construction. Kind 1 switches off the encrypted-login switch of a preferences fragment, kind 4
 * dismisses a new-chat fragment, and every other kind simply cancels the dialog that fired the
 * event.
 */
package app.chat.tasks;

import app.answering.PreferencesFragment;

import app.chat.NewChatFragment;

import android.content.DialogInterface;

public final class CancelDispatchListener implements DialogInterface.OnCancelListener {
    public final int kind;
    /**
     * Used only by kinds 1 and 4, where it is cast to the class that kind expects, so a mismatched
     * kind and target throws ClassCastException on cancel.
     */
    public final Object target;

    public CancelDispatchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                dialog.cancel();
                return;
            case 1:
                ((PreferencesFragment) this.target).encryptedLoginSwitch.setChecked(false);
                return;
            case 2:
                dialog.cancel();
                return;
            case 3:
                dialog.cancel();
                return;
            case 4:
                ((NewChatFragment) this.target).dismiss();
                return;
            case 5:
                dialog.cancel();
                return;
            default:
                dialog.cancel();
                return;
        }
    }
}
