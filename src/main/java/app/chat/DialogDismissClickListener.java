/*
 * Dismisses the given dialog on click. Every action code behaves the same way, so the code never
 * changes the result.
 */
package app.chat;

import android.app.Dialog;
import android.view.View;

import org.linphone.LinphoneActivity;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    /**
     * One listener holds one dialog, so each dialog needs its own instance.
     */
    public DialogDismissClickListener(Dialog dialog, int i) {
        this.action = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        Dialog dialog = this.dialog;
        switch (i) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            default:
                String str = LinphoneActivity.statusText;
                dialog.dismiss();
                return;
        }
    }
}
