package app.ui4;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.KeyEventDispatcher;

/**
 * Lets key dispatch fall through to the dialog's own superclass handling.
 */
public final class DialogKeyDispatcher implements KeyEventDispatcher.Component {
    public final AppCompatDialog dialog;

    public DialogKeyDispatcher(AppCompatDialog appDialog) {
        this.dialog = appDialog;
    }

    @Override // KeyEventDispatcher.Component
    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        // Dialog.dispatchKeyEvent's own steps: the window's views first, then the dialog's key callbacks.
        return this.dialog.getWindow().superDispatchKeyEvent(keyEvent)
                || keyEvent.dispatch(this.dialog, this.dialog.getWindow().getDecorView().getKeyDispatcherState(), this.dialog);
    }
}
