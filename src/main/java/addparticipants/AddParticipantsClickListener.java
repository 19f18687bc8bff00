/*
 * Handles clicks in the add-participants fragment. Action type 0 only closes the fragment. Any
 * other type either turns the typed search text into a selected participant or, when the text is
 * blank, finishes the selection. Finishing starts a TaskThread when the fragment isn't in SMS
 * mode, or opens a conversation for the collected participants in SMS mode. It then dismisses the
 * fragment and pulses the status LiveData on its view model.
 */
package addparticipants;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.MutableLiveData;

import app.callhistory.Contact;
import app.callhistory.ContactCard;

import app.logging.AppUtils;

import executor.TaskThread;

import com.lanralin.snapmobileandroid.fragments.AddParticipantsFragment;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import org.linphone.LinphoneActivity;

import com.google.android.material.snackbar.Snackbar;

public final class AddParticipantsClickListener implements View.OnClickListener {
    /**
     * Fixed for each instance at construction: 0 means dismiss, and every other value runs the
     * add-or-finish path.
     */
    public final int actionType;
    public final AddParticipantsFragment fragment;

    public AddParticipantsClickListener(AddParticipantsFragment addParticipantsFragment, int actionType) {
        this.actionType = actionType;
        this.fragment = addParticipantsFragment;
    }

    @Override
    public final void onClick(View view) {
        int actionType = this.actionType;
        final AddParticipantsFragment fragment = this.fragment;
        switch(actionType) {
            case 0:
                fragment.dismiss();
                return;
            default:
                // Hiding the keyboard is best effort. If the activity or view is missing, the call
                // throws inside the try, the trace is printed and the click carries on.
                try {
                    ((InputMethodManager) fragment.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Whitespace-only text counts as empty, so "  " falls through to the finish
                // branches below.
                if (!fragment.searchEditText.getText().toString().trim().equals("")) {
                    String trim = fragment.searchEditText.getText().toString().trim();
                    // A number that is already listed, or one that canProceed rejects, is not
                    // added. The text is cleared and a short snackbar (duration -1) is shown
                    // instead.
                    if (!AddParticipantsFragment.containsParticipant(trim) && fragment.canProceed(trim)) {
                        Contact findContact = ContactUtility.findContact(trim);
                        fragment.selectionLayout.setVisibility(0);
                        if (findContact != null) {
                            fragment.selectContact(findContact);
                        } else {
                            // With no matching contact, a bare card is built whose first and
                            // fourth fields both hold the formatted number; all other fields are
                            // null.
                            fragment.selectContact(new ContactCard(PhoneFormatter.format(trim), null, null, PhoneFormatter.format(trim), null, null, null, null, null, null, null, null, null, null));
                        }
                        // The participants list keeps each formatted number only once, even if the
                        // same text is entered twice.
                        if (!fragment.participants.contains(PhoneFormatter.format(trim))) {
                            fragment.participants.add(PhoneFormatter.format(trim));
                        }
                        fragment.searchEditText.setText("");
                    } else {
                        fragment.searchEditText.setText("");
                        try {
                            Snackbar.make(fragment.getView(), fragment.getString(2131952208), -1).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (!fragment.selectedContacts.isEmpty()) {
                    if (!fragment.selectedContacts.isEmpty()) {
                        if (!fragment.isSmsMode) {
                            // Only the fragment and the task number 1 are passed; the work itself
                            // is decided inside TaskThread.
                            new TaskThread(1, fragment).start();
                        } else {
                            // The session id is computed here and again for openConversation. The
                            // first participant becomes the conversation's address, so get(0)
                            // needs the list to hold at least one entry.
                            AppUtils.logDebugDetail("AddParticipantsFragment", "Participants: " + fragment.participants + ", md5: " + fragment.computeSessionId());
                            fragment.getActivity().onBackPressed();
                            ((LinphoneActivity) fragment.getActivity()).openConversation((String) fragment.participants.get(0), fragment.participants, fragment.computeSessionId(), true);
                        }
                        fragment.dismiss();
                        MutableLiveData liveData = fragment.viewModel.statusData;
                        // Setting true then false sends a one-off signal through the same
                        // LiveData.
                        liveData.setValue(Boolean.TRUE);
                        liveData.setValue(Boolean.FALSE);
                    }
                } else {
                    // With no text and nothing selected, the fragment still closes and sends the
                    // same true-then-false status pulse as a finished selection.
                    fragment.dismiss();
                    MutableLiveData liveData = fragment.viewModel.statusData;
                    liveData.setValue(Boolean.TRUE);
                    liveData.setValue(Boolean.FALSE);
                }
                return;
        }
    }
}
