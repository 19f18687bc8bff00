/*
 * Observer that relays data changes to the chat/SMS details fragment. Option 0 hands each media
 * list to the grid adapter. Every other option rebinds the message list when
 * hasMatchingParticipant accepts the keys of the changed map.
 */
package app.chat;

import androidx.lifecycle.Observer;

import app.logging.AppUtils;
import app.adapters.MediaGridAdapter;

import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatListObserver implements Observer {
    public final int option;
    public final ChatAndSMSDetailsFragment fragment;

    public ChatListObserver(ChatAndSMSDetailsFragment fragment, int option) {
        this.option = option;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        ChatAndSMSDetailsFragment fragment = this.fragment;
        switch (option) {
            case 0:
                List list = (List) value;
                // A null list logs a size of 0 and leaves the adapter unchanged. The same happens
                // while mediaAdapter is still null.
                AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "media observer, size: " + (list != null ? list.size() : 0));
                MediaGridAdapter mediaAdapter = fragment.mediaAdapter;
                if (mediaAdapter != null && list != null) {
                    // A new ArrayList copy is submitted, so the adapter receives a list instance
                    // separate from the observed value.
                    mediaAdapter.submitList(new ArrayList(list));
                }
                break;
            case 1:
                // Options 1 and higher cast to HashMap and Map respectively but run the same
                // check. Both need a non-null value, because keySet is called on it.
                HashMap hashMap = (HashMap) value;
                if (fragment.messageAdapter != null && ChatAndSMSDetailsFragment.hasMatchingParticipant(fragment, hashMap.keySet())) {
                    // notifyDataSetChanged rebinds every row, not only the rows of the changed
                    // entries.
                    fragment.messageAdapter.notifyDataSetChanged();
                }
                break;
            default:
                Map map = (Map) value;
                if (fragment.messageAdapter != null && ChatAndSMSDetailsFragment.hasMatchingParticipant(fragment, map.keySet())) {
                    fragment.messageAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
