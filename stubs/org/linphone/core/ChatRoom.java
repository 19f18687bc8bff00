// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

/** The history of a conversation with one peer. */
public class ChatRoom {
    public enum SecurityLevel { ClearText, Unsafe, Encrypted, Safe }

    public enum Capabilities {
        OneToOne(1 << 6);

        private final int value;

        Capabilities(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    private final Address peerAddress;
    private final int capabilities;
    final List<EventLog> events = new ArrayList<>();

    ChatRoom(Address peerAddress, int capabilities) {
        this.peerAddress = peerAddress;
        this.capabilities = capabilities;
    }

    /** Tells the peer that the user is typing; the stand-in has no network to tell it over. */
    public void compose() {
    }

    public Address getPeerAddress() {
        return peerAddress;
    }

    public boolean hasCapability(int mask) {
        return (capabilities & mask) != 0;
    }

    /** The latest count events, oldest first (0 for all of them). */
    public EventLog[] getHistoryEvents(int count) {
        return latest(events, count);
    }

    /** The same, counting only chat message events. */
    public EventLog[] getHistoryMessageEvents(int count) {
        List<EventLog> messages = new ArrayList<>();
        for (EventLog event : events) {
            if (event.getType() == EventLog.Type.ConferenceChatMessage) {
                messages.add(event);
            }
        }
        return latest(messages, count);
    }

    private static EventLog[] latest(List<EventLog> list, int count) {
        int from = count <= 0 ? 0 : Math.max(0, list.size() - count);
        return list.subList(from, list.size()).toArray(new EventLog[0]);
    }
}
