/*
 * Handles LiveData updates for ChatAndSMSFragment, with kind choosing the action. Kind 0 puts the
 * conversation list into the adapter, advances the load state when no refresh is running, and
 * updates the badge. Kind 1 takes a map from extension to name and rebinds the on-screen row of
 * the matching server-contact conversation. Any other kind rebinds the on-screen row of the last
 * conversation with a server contact.
 */
package app.calllog;

import app.adapters.ContactViewHolder4;
import app.callhistory.ServerContact;
import app.logging.AppUtils;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.objects.ConversationSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ChatAndSmsObserver implements Observer {
    /**
     * Fixed at construction; selects the branch that onChanged runs.
     */
    public final int kind;
    public final ChatAndSMSFragment fragment;

    public ChatAndSmsObserver(ChatAndSMSFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object data) {
        switch (kind) {
            case 0: {
                ArrayList<ConversationSession> sessions = (ArrayList<ConversationSession>) data;
                AppUtils.logDebugDetail("ChatAndSMSFragment", "Observer onChanged");
                if (fragment.adapter != null) {
                    fragment.adapter.submitList(sessions);
                    boolean refreshing;
                    // isRefreshing is read while holding the ConversationSession class lock.
                    synchronized (ConversationSession.class) {
                        refreshing = ConversationSession.isRefreshing;
                    }
                    // While a refresh is running, only the list is replaced and the state is left
                    // as it is.
                    if (!refreshing) {
                        fragment.updateState(3);
                        fragment.refreshStateUI();
                    }
                }
                // Runs even when the adapter is null and nothing was submitted.
                fragment.updateBadge();
                break;
            }
            case 1: {
                var map = (HashMap<String, String>) data;
                for (var extension : map.keySet()) {
                    var name = map.get(extension);
                    // Copies the current list so the indexes stay fixed during the search.
                    var adapterData = new ArrayList<ConversationSession>(fragment.adapter.getCurrentList());
                    int index = -1;
                    // The loop does not stop at a match, so the last matching session wins. A null
                    // name gives no match for that extension.
                    for (var adapterItem : adapterData) {
                        if (adapterItem != null && adapterItem.secondaryContact instanceof ServerContact) {
                            if (adapterItem.secondaryContact.getExtension().equals(extension)) {
                                if (name != null) {
                                    index = adapterData.indexOf(adapterItem);
                                }
                            }
                        }
                    }
                    if (index != -1 && fragment.recyclerView != null) {
                        var holder = (ContactViewHolder4) fragment.recyclerView.findViewHolderForAdapterPosition(index);
                        // Only rows that are currently laid out have a holder; other rows are not
                        // rebound here.
                        if (holder != null)
                            holder.bind(adapterData.get(index));
                    }
                }
                break;
            }
            default: {
                // The map's contents are not used in this branch.
                var map = (Map<String, String>) data;
                var adapterData = new ArrayList<ConversationSession>(fragment.adapter.getCurrentList());
                int index = -1;
                // Ends with the index of the last session whose secondary contact is a
                // ServerContact, or -1 if there is none.
                for (var adapterItem : adapterData) {
                    if (adapterItem != null && adapterItem.secondaryContact instanceof ServerContact) {
                        index = adapterData.indexOf(adapterItem);
                    }
                }
                if (index != -1 && fragment.recyclerView != null) {
                    var holder = (ContactViewHolder4) fragment.recyclerView.findViewHolderForAdapterPosition(index);
                    if (holder != null)
                        holder.bind(adapterData.get(index));
                }
            }
        }
    }
}
