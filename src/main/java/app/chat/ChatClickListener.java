/*
 * Handles clicks for several controls of the new-chat screen, choosing its behavior by the integer
 * fixed at construction. Action 0 checks the typed filter text and moves on to the conversation.
 * Action 1 only hides the keyboard. Action 2 adds the typed number as a recipient and stays on the
 * screen. Any other value opens a bottom sheet of DirectoryFilter history prefixes. Every branch
 * reads and changes the fragment's fields directly, such as filterInput, selectedContacts,
 * selectedNumbers and bottomSheetDialog.
 */
package app.chat;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RecentNumberAdapter;
import app.callhistory.DirectoryFilter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConnectionLabel;

import java.util.ArrayList;

public final class ChatClickListener implements View.OnClickListener {
    // Selects which of the fragment's buttons this listener handles.
    public final int actionId;
    public final NewChatFragment fragment;

    public ChatClickListener(NewChatFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.actionId) {
            case 0: {
                NewChatFragment fragment = this.fragment;
                AppUtils.logDebugDetail("NewChatFrag", "onClick: Continue to convo");
                String input = fragment.filterInput.getText().toString().trim();
                // Empty input skips validation and continues. Non-empty input must be a valid
                // number with no SMS number in it; otherwise it falls through to clearing the
                // field and showing a snackbar.
                if (input.equals("") || (fragment.isValidNumber(input) && !NewChatFragment.containsSmsNumber(input))) {
                    // The typed number is merged as a recipient only when contacts are already
                    // selected. With none selected, a valid number goes to continueToConversation
                    // still sitting in the filter field.
                    if (fragment.selectedContacts.size() > 0 && !input.equals("")) {
                        String typedNumber = fragment.filterInput.getText().toString().trim();
                        fragment.selectedContacts = fragment.addTypedContact(typedNumber, false);
                        ArrayList numbers = fragment.selectedNumbers;
                        // The normalized form is both checked and stored, so the same number typed
                        // in two formats adds only one entry to selectedNumbers.
                        if (!numbers.contains(NewChatFragment.normalizeNumber(typedNumber))) {
                            numbers.add(NewChatFragment.normalizeNumber(typedNumber));
                        }
                        fragment.showRecipientPicker();
                        fragment.filterInput.setText("");
                    }
                    fragment.hideKeyboard();
                    fragment.continueToConversation();
                    return;
                }
                fragment.filterInput.setText("");
                // Input containing an SMS number gets the im_only message; any other rejected
                // input gets the invalid-number message.
                fragment.showSnackbar(NewChatFragment.containsSmsNumber(input) ? fragment.getString(R.string.im_only) : fragment.getString(R.string.app_invalid_ext_phone_number));
                return;
            }
            case 1: {
                NewChatFragment fragment = this.fragment;
                fragment.hideKeyboard();
                return;
            }
            case 2: {
                NewChatFragment fragment = this.fragment;
                String input = fragment.filterInput.getText().toString().trim();
                // Unlike action 0, empty input is rejected here, because an empty string must pass
                // isValidNumber to be added.
                if (fragment.isValidNumber(input) && !NewChatFragment.containsSmsNumber(input)) {
                    fragment.selectedContacts = fragment.addTypedContact(input, true);
                    ArrayList numbers = fragment.selectedNumbers;
                    if (!numbers.contains(NewChatFragment.normalizeNumber(input))) {
                        numbers.add(NewChatFragment.normalizeNumber(input));
                    }
                    fragment.showRecipientPicker();
                    fragment.filterInput.setText("");
                    // Resets isServerContact after a manually typed recipient is added; a rejected
                    // input leaves it unchanged.
                    fragment.isServerContact = false;
                    return;
                }
                fragment.filterInput.setText("");
                fragment.showSnackbar(NewChatFragment.containsSmsNumber(input) ? fragment.getString(R.string.im_only) : fragment.getString(R.string.app_invalid_ext_phone_number));
                return;
            }
            default: {
                NewChatFragment fragment = this.fragment;
                int i = NewChatFragment.DEFAULT_INDEX;
                View sheetView = fragment.getActivity().getLayoutInflater().inflate(R.layout.chat_sheet_history, null);
                ArrayList labels = new ArrayList();
                ArrayList history = DirectoryFilter.history;
                // A null or empty static history gives the adapter an empty list, so the sheet
                // still opens with just the checkbox.
                if (history != null && !history.isEmpty()) {
                    int index = 0;
                    while (true) {
                        ArrayList entries = DirectoryFilter.history;
                        if (index >= entries.size()) {
                            break;
                        }
                        // Each history entry becomes one ConnectionLabel whose name is that
                        // entry's prefix, kept in list order.
                        String prefix = ((DirectoryFilter) entries.get(index)).prefix;
                        ConnectionLabel connectionLabel = new ConnectionLabel();
                        connectionLabel.name = prefix;
                        labels.add(connectionLabel);
                        index++;
                    }
                }
                RecentNumberAdapter recentNumberAdapter = new RecentNumberAdapter(fragment, labels);
                RecyclerView recyclerView = (RecyclerView) sheetView.findViewById(R.id.stats_view);
                fragment.getContext();
                recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(recentNumberAdapter);
                CheckBox checkBox = (CheckBox) sheetView.findViewById(R.id.counts);
                // The checkbox starts from the fragment's skipDirectory flag; changes go to
                // CheckChangeListener with action 0.
                checkBox.setChecked(fragment.skipDirectory);
                checkBox.setOnCheckedChangeListener(new CheckChangeListener(fragment, 0, checkBox));
                Context context = fragment.getContext();
                // Each click builds a new dialog and stores it on the fragment, replacing any
                // earlier reference.
                fragment.bottomSheetDialog = new BottomSheetDialog(context);
                fragment.bottomSheetDialog.setContentView(sheetView);
                fragment.bottomSheetDialog.show();
                return;
            }
        }
    }
}
