package app.ui4;

import android.view.KeyEvent;

import app.view.KeyEventDispatcherTarget;

/**
 * Lets key dispatch fall through to the dialog's own superclass handling.
 */
public final class DialogKeyDispatcher implements KeyEventDispatcherTarget {
    public final AppDialog dialog;

    public DialogKeyDispatcher(AppDialog appDialog) {
        this.dialog = appDialog;
    }

    @Override // KeyEventDispatcherTarget
    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return this.dialog.dispatchKeyEventToSuper(keyEvent);
    }
}
