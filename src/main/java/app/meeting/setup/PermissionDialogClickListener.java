/*
 * Handles the two buttons of a dialog shown by the chat fragment. Mode 0 cancels the dialog. Any
 * other mode opens the system app-details settings screen for this app's package.
 */
package app.meeting.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final VideoMeetingChatFragment fragment;

    public PermissionDialogClickListener(VideoMeetingChatFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (mode)
        {
            case 0:
                dialog.cancel();
                return;
            default:
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(268435456);
                Fragment fragment = this.fragment;
                // getActivity() must be non-null here, because the package name is read from the
                // host activity.
                intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
                fragment.startActivity(intent);
        }
    }
}
