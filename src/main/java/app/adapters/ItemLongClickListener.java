/*
 * Handles a long press on a chat message by handing its text to ChatAdapter.copyToClipboard. The
 * label is the chat_copy_sent string, a space and a sender name. The type fixed at construction
 * picks the sender: types 0 and 1 use the subscriber user from UserSession, and any other type
 * uses the message's own sender fields.
 */
package app.adapters;

import com.lanralin.snapmobileandroid.R;
import app.callhistory.UserSession;

import com.lanralin.snapmobileandroid.objects.ConversationMessage;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int type;
    public final ChatAdapter adapter;
    public final ConversationMessage message;

    public ItemLongClickListener(ChatAdapter chatAdapter, ConversationMessage instantMessage, int i) {
        this.type = i;
        this.adapter = chatAdapter;
        this.message = instantMessage;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Every branch returns true, which tells Android that the long press was consumed.
        switch (this.type) {
            case 0:
                ChatAdapter.copyToClipboard(this.adapter, this.adapter.activity.getString(R.string.chat_copy_sent) + " " + UserSession.getSubscriberUser(), this.message.text);
                return true;
            case 1:
                ChatAdapter.copyToClipboard(this.adapter, this.adapter.activity.getString(R.string.chat_copy_sent) + " " + UserSession.getSubscriberUser(), this.message.text);
                return true;
            default:
                ChatAdapter chatAdapter = this.adapter;
                StringBuilder append = new StringBuilder().append(this.adapter.activity.getString(R.string.chat_copy_sent)).append(" ");
                ConversationMessage instantMessage = this.message;
                // fromUid is used when it is neither null nor empty; otherwise the label falls
                // back to fromNum.
                ChatAdapter.copyToClipboard(chatAdapter, append.append(instantMessage.fromUid != null && !this.message.fromUid.equals("") ? this.message.fromUid : this.message.fromNum).toString(), this.message.text);
                return true;
        }
    }
}
