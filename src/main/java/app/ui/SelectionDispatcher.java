/*
 * Routes spinner or tab item selections to one of three fragments, chosen by an integer screen
 * code fixed at construction. The stored target is cast to the fragment type that the code
 * expects, so code and target must agree or the cast throws ClassCastException. Contact and
 * voicemail handling write static fields on their fragment classes, so the current selection is
 * shared by every instance of those fragments.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.calllog.CallHistoryFragment;
import app.calllog.ContactFragment;
import app.calllog.VoicemailFragment;
import app.logging.AppUtils;

public final class SelectionDispatcher implements AdapterView.OnItemSelectedListener {
    /**
     * Screen code: 2 means call history, 3 means contacts, and any other value means the voicemail
     * folders.
     */
    public final int screen;
    /**
     * Receiver of the selection; its runtime type must match the fragment expected for the screen
     * code.
     */
    public final Object target;

    public SelectionDispatcher(int screen, Object dest) {
        this.screen = screen;
        this.target = dest;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // Codes 2 and 3 each have their own handler. Any other code is handled as the voicemail
        // folder spinner.
        switch (screen) {
            case 2: // select tab in call history
                // The selected position is passed straight through as the tab index.
                CallHistoryFragment fragmentt = (CallHistoryFragment) target;
                fragmentt.selectTab(pos);
                break;
            case 3: // select item in contact spinner
                AppUtils.logDebugDetail("ContactFragment", "onItemSelected: Position clicked: " + pos);
                int i;
                // The static field is written first so the view model and spinner below read the
                // new type; selecting position 1 sets contactType to 1 before loadState receives
                // 1.
                ContactFragment.contactType = pos;
                AppUtils.logDebugDetail("ContactFragment", "onItemSelected: Not from resume and position is: " + ContactFragment.contactType);
                ContactFragment fragment1 = (ContactFragment) target;
                // When the view model is not yet set, only the spinner and the contact type are
                // updated.
                if (fragment1.viewModel != null) {
                    i = ContactFragment.contactType;
                    fragment1.viewModel.loadState.setValue(i);
                }
                AppUtils.logDebugDetail("ContactFragment", "Spinner Item Selected: " + pos);
                // Re-selects the spinner and reads the position back, so setContactType gets the
                // position the spinner actually holds.
                fragment1.contactTypeSpinner.setSelection(ContactFragment.contactType);
                i = fragment1.contactTypeSpinner.getSelectedItemPosition();
                fragment1.setContactType(i);
                break;
            default: // select item in voicemail spinner
                // Positions 0, 1 and 2 map to the New, Saved and Trash folders; any other position
                // leaves the screen unchanged.
                switch (pos) {
                    case 0:
                        VoicemailFragment fragment;
                        // Skips the work when this folder is already shown, so reselecting New
                        // does not swap the adapter or refresh again.
                        if (VoicemailFragment.voicemailType != 0) {
                            fragment = (VoicemailFragment) target;
                            fragment.folderName = "New";
                            AppUtils.logInfoDetail("VoicemailFragment", "Setting screen name: " + fragment.folderName + " vmails");
                            VoicemailFragment.voicemailType = 0;
                            fragment.voicemailList.setAdapter(fragment.newAdapter);
                            fragment.emptyText.setText(2131952482);
                            fragment.refreshStateUI();
                        }
                        break;
                    case 1:
                        if (VoicemailFragment.voicemailType != 1) {
                            fragment = (VoicemailFragment) target;
                            fragment.folderName = "Saved";
                            AppUtils.logInfoDetail("VoicemailFragment", "Setting screen name: " + fragment.folderName + " vmails");
                            VoicemailFragment.voicemailType = 1;
                            fragment.voicemailList.setAdapter(fragment.savedAdapter);
                            fragment.emptyText.setText(2131952483);
                            fragment.refreshStateUI();
                        }
                        break;
                    case 2:
                        if (VoicemailFragment.voicemailType != 2) {
                            fragment = (VoicemailFragment) target;
                            fragment.folderName = "Trash";
                            AppUtils.logInfoDetail("VoicemailFragment", "Setting screen name: " + fragment.folderName + " vmails");
                            VoicemailFragment.voicemailType = 2;
                            fragment.voicemailList.setAdapter(fragment.trashAdapter);
                            fragment.emptyText.setText(2131952484);
                            fragment.refreshStateUI();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Clearing the selection leaves the current screen state as it was.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
