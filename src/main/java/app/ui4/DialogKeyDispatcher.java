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
        // The dialog's own dispatch ends in Dialog.dispatchKeyEvent: the key listener, the window's views, then the dialog's key callbacks.
        return this.dialog.dispatchKeyEvent(keyEvent);
    }
}
