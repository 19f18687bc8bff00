/*
 * Handles a dialog dismissal, choosing the action from an integer kind: kind 3 ends the loading
 * state of a login activity, and every other kind calls dismiss on the dialog that was already
 * dismissed.
 */
package app.chat.tasks;

import android.content.DialogInterface;

import com.lanralin.snapmobileandroid.login.LoginActivity;

public final class DismissDispatchListener implements DialogInterface.OnDismissListener {
    public final int kind;
    /**
     * Read only for kind 3, where it must be a LoginActivity.
     */
    public final Object target;

    public DismissDispatchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 3:
                ((LoginActivity) this.target).setLoading(false);
                return;
            case 4:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
