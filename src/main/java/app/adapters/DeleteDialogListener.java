/*
 * Handles the two buttons of the delete confirmation built by ContactActionListener. Kind 0 sits
 * on the positive button and deletes; kind 1 sits on the negative button and does nothing beyond
 * the dialog's own dismissal. Deleting asks VoicemailHelper to delete the owner's voicemail from
 * the current folder. Then, when a VoicemailFragment instance exists, it marks the item locally,
 * writes it through the fragment's view model and reloads the shown folder.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;

import app.calllog.VoicemailFragment;
import app.callhistory.Voicemail;
import app.viewmodel.SettingsViewModel;
import app.voicemail.VoicemailHelper;

import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

import com.lanralin.snapmobileandroid.data.VoicemailDatabase;

import org.linphone.LinphoneActivity;

public final class DeleteDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ContactActionListener owner;

    public DeleteDialogListener(ContactActionListener contactActionListener, int kind) {
        this.kind = kind;
        this.owner = contactActionListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any kind other than 0 falls through with no effect.
        if (this.kind == 0) {
            ContactActionListener contactActionListener = this.owner;
            Context context = contactActionListener.fragment.activity;
            ((LinphoneActivity) context).showSnackbar(-1, context.getString(2131951982));
            // Taken before the delete request. If it is null, the request still goes out, but the
            // local list is not refreshed and the phone does not vibrate.
            VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
            MessageListAdapter messageListAdapter = contactActionListener.fragment;
            Voicemail voicemail = contactActionListener.voicemail;
            if (voicemail != null) {
                // Skipped for a null voicemail; the snackbars still show.
                VoicemailHelper.getInstance().updateOrDelete(messageListAdapter.activity, voicemail, "delete", VoicemailFragment.getCurrentFolder());
            }
            Context context2 = messageListAdapter.activity;
            ((LinphoneActivity) context2).showSnackbar(-1, context2.getString(2131951982));
            if (voicemailFragment != null) {
                if (voicemail != null) {
                    // The item is marked "trash" locally and its folder written to the voicemail
                    // table, as the save path does.
                    voicemail.notes = "trash";
                    SettingsViewModel settingsViewModel = voicemailFragment.viewModel;
                    if (settingsViewModel != null) {
                        com.google.gson.internal.e_2 repository = settingsViewModel.settingsRepo;
                        repository.getClass();
                        settingsViewModel.updateDeleteVoicemail(voicemail);
                    }
                    // Reloads the list for the folder type currently shown.
                    voicemailFragment.onUpdate(VoicemailFragment.voicemailType);
                }
                AppPrefsUtils.vibrateForEvent(3, voicemailFragment.getContext());
            }
        }
    }
}
