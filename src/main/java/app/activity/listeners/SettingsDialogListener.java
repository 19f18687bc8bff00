/*
 * Dialog button handler whose mode picks the action: mode 0 cancels the dialog, and any other mode
 * opens the system app-details settings screen for this app's package. The clicked button index is
 * not consulted.
 */
package app.activity.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final CallManager host;
    public final int mode;

    public SettingsDialogListener(CallManager host, int i) {
        this.mode = i;
        this.host = host;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                dialogInterface.cancel();
                return;
            default:
                // Opens the system settings page of this app
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // 268435456 is FLAG_ACTIVITY_NEW_TASK, which lets the screen start from a context
                // that is not an Activity.
                intent.addFlags(268435456);
                // The package name comes from CallManager.getContext(), while the start goes
                // through the host's context field.
                intent.setData(Uri.fromParts("package", CallManager.getContext().getPackageName(), null));
                this.host.context.startActivity(intent);
                return;
        }
    }
}
