/*
 * Handles the buttons of the add-to-contact dialog opened from voicemail details. Code 0 does
 * nothing; any other code clears the contact list filter and refreshes the voicemail screen's
 * state.
 */
package app.chat;

import android.content.DialogInterface;

import app.calllog.VoicemailFragment;

public final class ClearFilterDialogListener implements DialogInterface.OnClickListener {

    public final int index;
    public final VoicemailDetailsClickListener voicemailDetailsClickListener;

    public ClearFilterDialogListener(VoicemailDetailsClickListener callHistoryClickListener,final int index)
    {
        this.index = index;
        this.voicemailDetailsClickListener = callHistoryClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (index)
        {
            case 0:
                break;
            default:
                // binding is the adapter stored on the fragment when the dialog was built, so it
                // is set before any button can be pressed.
                voicemailDetailsClickListener.fragment.binding.getFilter().filter("");
                VoicemailFragment vm = VoicemailFragment.getInstance();
                // The refresh is skipped when VoicemailFragment.getInstance returns null.
                if (vm != null) {
                    vm.refreshStateUI();
                }
                break;
        }
    }
}
