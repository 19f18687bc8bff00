/*
 * Finds the newest message of a private chat. The key selects a ChatAdapter from the host
 * fragment's privateAdapters, and that adapter's last message is returned. A null key, a key with
 * no adapter or an empty message list each give null.
 */
package app.meeting.setup;

import app.adapters.ChatAdapter;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;

import java.util.ArrayList;

public final class PendingEntryLookup {
    public final VideoMeetingChatFragment host;

    public PendingEntryLookup(VideoMeetingChatFragment host) {
        this.host = host;
    }

    public final ConversationMessage findLastEntry(String key) {
        if (key != null) {
            VideoMeetingChatFragment host = this.host;
            ChatAdapter adapter = (ChatAdapter) host.privateAdapters.get(key);
            if (adapter != null) {
                ArrayList messages = adapter.messages;
                if (messages.size() > 0) {
                    // The last index is size minus one, so with three messages this reads index 2.
                    return adapter.getMessage(messages.size() - 1);
                }
            }
        }
        return null;
    }
}
