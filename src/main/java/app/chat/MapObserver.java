/*
 * Observes LiveData for NewChatFragment in one of two modes chosen by kind. Kind 0 takes a map
 * from extension to value and finds the server-contact row for each extension in the adapter's
 * list. It then rebinds only that row if it is on screen. Any other kind redraws the whole list,
 * provided the adapter exists.
 */
package app.chat;

import androidx.lifecycle.Observer;

import app.adapters.ContactViewHolder;
import app.callhistory.Contact;
import app.callhistory.ServerContact;
import app.contacts.details.ChatRowBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class MapObserver implements Observer {
    public final int kind;
    public final NewChatFragment fragment;

    public MapObserver(NewChatFragment newChatFragment, int i6) {
        this.kind = i6;
        this.fragment = newChatFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        NewChatFragment newChatFragment = this.fragment;
        switch (this.kind) {
            case 0:
                HashMap map = (HashMap) obj;
                for (String str : (Set<String>) map.keySet()) {
                    String str2 = (String) map.get(str);
                    // The list is copied once per key, so positions match the adapter's list at
                    // this moment.
                    ArrayList list = new ArrayList<>(newChatFragment.adapter.getCurrentList());
                    int i6 = -1;
                    // The loop does not stop at a match, so if extensions repeat, the last
                    // matching position wins; a key whose value is null never matches.
                    for (int i7 = 0; i7 < list.size(); i7++) {
                        if ((((Contact) list.get(i7)) instanceof ServerContact) && str2 != null && ((Contact) list.get(i7)).getExtension().equals(str)) {
                            i6 = i7;
                        }
                    }
                    if (i6 != -1 && newChatFragment.contactsList != null) {
                        // This returns null for rows that are not laid out, and those rows are
                        // skipped.
                        ContactViewHolder contactViewHolder = (ContactViewHolder) newChatFragment.contactsList.findViewHolderForAdapterPosition(i6);
                        if (contactViewHolder != null) {
                            Contact contactAt = (Contact) list.get(i6);
                            ChatRowBinding chatRowBinding = contactViewHolder.binding;
                            chatRowBinding.bindContact(contactAt);
                            // Applies the new binding at once rather than on the next frame.
                            chatRowBinding.executePendingBindings();
                        }
                    }
                }
                return;
            default:
                if (newChatFragment.adapter == null) {
                    return;
                }
                newChatFragment.adapter.notifyDataSetChanged();
                return;
        }
    }
}
