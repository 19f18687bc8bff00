// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

/** One entry of a chat room's history. */
public class EventLog {
    public enum Type { ConferenceChatMessage }

    private final ChatRoom chatRoom;
    private final ChatMessage chatMessage;

    EventLog(ChatRoom chatRoom, ChatMessage chatMessage) {
        this.chatRoom = chatRoom;
        this.chatMessage = chatMessage;
    }

    public Type getType() {
        // Always ConferenceChatMessage here, unlike the SDK.
        return Type.ConferenceChatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void deleteFromDatabase() {
        chatRoom.events.remove(this);
    }
}
