/*
 * Shows the soft keyboard for a dialog: when the watched view gains focus, the dialog window's
 * soft input mode is set to 5 (SOFT_INPUT_STATE_ALWAYS_VISIBLE); losing focus changes nothing.
 */
package app.activity.listeners;

import android.app.AlertDialog;
import android.view.View;

public final class DialogFocusListener implements View.OnFocusChangeListener {
    public final AlertDialog dialog;

    public DialogFocusListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        if (z) {
            this.dialog.getWindow().setSoftInputMode(5);
        }
    }
}
