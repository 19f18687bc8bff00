/*
 * Handles the buttons of the delete voicemail confirmation dialog. Code 0 deletes the voicemail
 * shown on the details screen, and any other code does nothing. Deleting refreshes the list
 * adapter for the current folder, asks VoicemailHelper to delete, and marks the local copy as
 * "trash". It then passes that copy to the list's view model, vibrates, shows a snackbar and
 * leaves the details screen.
 */
package app.chat;

import android.content.DialogInterface;

import app.calllog.VoicemailFragment;
import app.voicemail.VoicemailHelper;

import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

import org.linphone.LinphoneActivity;

public final class DeleteVoicemailListener implements DialogInterface.OnClickListener {

    public final int index;
    public final VoicemailDetailsClickListener voicemailDetailsClickListener;

    public DeleteVoicemailListener(VoicemailDetailsClickListener voicemailDetailsClickListener,
                                   final int index)
    {
        this.index = index;
        this.voicemailDetailsClickListener = voicemailDetailsClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.index)
        {
            case 0:
                ((LinphoneActivity) this.voicemailDetailsClickListener.fragment.getActivity()).showSnackbar(Snackbar.LENGTH_SHORT, this.voicemailDetailsClickListener.fragment.getString(R.string.voicemail_deleted));
                VoicemailFragment voicemailFragInstance = VoicemailFragment.getInstance();
                String folder;
                if(voicemailFragInstance != null) {
                    // The folder is read only when the list screen exists. "vmail/new" selects
                    // newAdapter, and any other folder selects savedAdapter.
                    folder = VoicemailFragment.getCurrentFolder();
                    // Update the UI
                    if (folder.equals("vmail/new")) {
                        voicemailFragInstance.newAdapter.notifyDataSetChanged();
                    } else {
                        voicemailFragInstance.savedAdapter.notifyDataSetChanged();
                    }
                }
                // The folder is read again here, so the delete request names the current folder
                // even when the list screen is gone.
                VoicemailHelper.getInstance().updateOrDelete(this.voicemailDetailsClickListener.fragment.getContext(), this.voicemailDetailsClickListener.fragment.voicemail,
                        "delete", VoicemailFragment.getCurrentFolder());
                if (voicemailFragInstance != null) {
                    if (this.voicemailDetailsClickListener.fragment.voicemail != null) {
                        // notes is set to "trash" before updateDeleteVoicemail, so the view model
                        // receives the changed state. onUpdate then runs with the current
                        // voicemailType.
                        this.voicemailDetailsClickListener.fragment.voicemail.notes = "trash";
                        if (voicemailFragInstance.viewModel != null) {
                            voicemailFragInstance.viewModel.updateDeleteVoicemail(this.voicemailDetailsClickListener.fragment.voicemail);
                        }
                        voicemailFragInstance.onUpdate(VoicemailFragment.voicemailType);
                    }
                    // Event code 3 is the same vibration the save action in
                    // VoicemailDetailsClickListener uses.
                    AppPrefsUtils.vibrateForEvent(3, voicemailFragInstance.getContext());
                }
                ((LinphoneActivity) this.voicemailDetailsClickListener.fragment.getActivity()).showSnackbar(Snackbar.LENGTH_LONG, this.voicemailDetailsClickListener.fragment.getString(R.string.voicemail_deleted));
                // onBackPressed leaves the details screen, so it comes after every step that still
                // uses the fragment.
                this.voicemailDetailsClickListener.fragment.getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
}
