/*
 * Click handler for the debug menu dialog. Mode 0 handles the menu shown while the debug flag is
 * on: item 0 turns the flag and logging off, and item 1 uploads the collected logs when a core
 * exists. Any other mode handles the menu shown while the flag is off, where item 0 turns the flag
 * and logging on.
 */
package app.dialer;

import app.activity.listeners.CallManager;
import app.settings.AccountSettings;

import android.content.DialogInterface;

import org.linphone.core.Core;

public final class DebugDialogListener
implements DialogInterface.OnClickListener {
    public final int mode;

    public DebugDialogListener(int n) {
        this.mode = n;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        switch (mode) {
            case 0: {
                if (n == 0) {
                    AccountSettings.getInstance().getConfig().setBool("app", "debug", false);
                    app.calllog2.CallUtils.configureLogging(false);
                }
                if (n == 1) {
                    Core core = CallManager.getCore();
                    if (core != null) {
                        core.uploadLogCollection();
                    }
                }
                return;
            }
            default: {
                if (n == 0) {
                    AccountSettings.getInstance().getConfig().setBool("app", "debug", true);
                    app.calllog2.CallUtils.configureLogging(true);
                }
                return;
            }
        }
    }
}
