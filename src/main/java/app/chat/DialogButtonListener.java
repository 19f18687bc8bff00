/*
 * Dialog button handler for the chat/SMS details fragment. The option chooses the action: dismiss
 * or cancel the dialog, start a background task and leave the screen, open the system settings
 * page for this app, or store the image permission flag and open the gallery.
 */
package app.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.answering.TaskRunnable;

import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

import org.linphone.LinphoneActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int option;
    public final ChatAndSMSDetailsFragment fragment;

    public DialogButtonListener(ChatAndSMSDetailsFragment fragment, int option) {
        this.option = option;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ChatAndSMSDetailsFragment fragment = this.fragment;
        // Options 0, 4 and 5 dismiss the dialog. Option 2 cancels it, which on Android also
        // triggers any cancel listener set on that dialog.
        switch (option) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                // The task is only submitted to the shared executor, so it may still be running
                // after the session is removed and the screen is left below.
                LinphoneActivity.executor.submit(new TaskRunnable(8, this));
                ConversationSession.removeSession(ChatAndSMSDetailsFragment.chatId);
                AppPrefsUtils.vibrateForEvent(3, fragment.getContext());
                // The back press happens only while the fragment is attached to an activity.
                // Without one, the handler just returns.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                    break;
                }
                break;
            case 2:
                dialog.cancel();
                break;
            case 3:
                // The fragment must be attached at this point, because getActivity() supplies the
                // package name for the settings page.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addFlags(268435456);
                intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
                fragment.startActivity(intent);
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                // Follows option 1 but submits task code 9 and leaves the session entry for chatId
                // in place.
                LinphoneActivity.executor.submit(new TaskRunnable(9, this));
                AppPrefsUtils.vibrateForEvent(3, fragment.getContext());
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                    break;
                }
                break;
            case 7:
                // Option 7 closes the fragment's permissionDialog, not the dialog passed in.
                fragment.permissionDialog.dismiss();
                break;
            default:
                // Every option not listed, including negative ones, saves image_permission as true
                // before the gallery opens. It then closes permissionDialog.
                fragment.prefs.edit().putBoolean("image_permission", true).apply();
                ChatAndSMSDetailsFragment.openGallery(fragment);
                fragment.permissionDialog.dismiss();
                break;
        }
    }
}
