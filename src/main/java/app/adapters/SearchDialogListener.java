/*
 * Handles the buttons of the contact search dialog that ContactActionListener opens. Kind 0 does
 * nothing. Any other kind clears the filter on the adapter's shared contactAdapter, which shows
 * the full list again. It then refreshes the voicemail screen when an instance exists.
 */
package app.adapters;

import android.content.DialogInterface;

import app.calllog.VoicemailFragment;

public final class SearchDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ContactActionListener owner;

    public SearchDialogListener(ContactActionListener contactActionListener, int kind) {
        this.kind = kind;
        this.owner = contactActionListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                break;
            default:
                MessageListAdapter messageListAdapter = this.owner.fragment;
                // Relies on ContactActionListener having stored contactAdapter before the dialog
                // was shown; the filter runs with an empty query.
                messageListAdapter.contactAdapter.getFilter().filter("");
                VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
                if (voicemailFragment != null) {
                    voicemailFragment.refreshStateUI();
                    return;
                }
                break;
        }
    }
}
