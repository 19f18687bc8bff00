/*
 * Handles the two buttons of the delete-selection confirmation dialog opened by
 * ActionClickListener. Action 0 deletes every selected chat event, plus attached files of incoming
 * messages, then reloads the message list; any other action just cancels. Both paths dismiss the
 * dialog and leave selection mode through SelectionBarController.
 */
package app.calllog2;

import app.chat.ChatEventsAdapter;
import app.messaging.ComposeInputHolder;

import android.app.Dialog;
import androidx.fragment.app.Fragment;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.EventLog;

public final class ConfirmDialogClickListener implements View.OnClickListener {
    public final int action;
    public final ActionClickListener parent;
    public final Dialog dialog;
    public ConfirmDialogClickListener(ActionClickListener parent, Dialog dialog, int action) { this.action = action; this.parent = parent; this.dialog = dialog; }
    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                SelectionBarController bar = parent.owner;
                Fragment fragment = bar.fragment;
                // All selected items are looked up by position first, then deleted in a second
                // loop.
                int n = bar.selectionAdapter.selectedItems.size();
                Object[] items = new Object[n];
                int i = 0;
                for (Integer pos : (ArrayList<Integer>) bar.selectionAdapter.getSelectedPositions()) items[i++] = bar.selectionAdapter.getItem(pos);
                // The owning fragment must be a ComposeInputHolder; its chat room and message list
                // are used below.
                ComposeInputHolder holder = (ComposeInputHolder) fragment;
                for (int j = 0; j < n; j++) {
                    EventLog log = (EventLog) items[j];
                    if (log.getType() == EventLog.Type.ConferenceChatMessage) {
                        ChatMessage msg = log.getChatMessage();
                        String appdata = msg.getAppdata();
                        // A file named by appdata is removed only for incoming messages and only
                        // when it exists.
                        if (appdata != null && !msg.isOutgoing()) {
                            File file = new File(appdata);
                            if (file.exists()) file.delete();
                        }
                    }
                    log.deleteFromDatabase();
                }
                // The list is reloaded with 20 history events: message events only for one-to-one
                // rooms, all event types otherwise.
                if (holder.chatRoom.hasCapability(ChatRoom.Capabilities.OneToOne.toInt())) {
                    ((ChatEventsAdapter) holder.messagesList.getAdapter()).refreshEvents(holder.chatRoom.getHistoryMessageEvents(20));
                } else {
                    ((ChatEventsAdapter) holder.messagesList.getAdapter()).refreshEvents(holder.chatRoom.getHistoryEvents(20));
                }
                // Delete stays enabled only while the adapter still reports items.
                bar.deleteButton.setEnabled(bar.selectionAdapter.getItemCount() != 0);
                dialog.dismiss();
                SelectionBarController.exitSelectionMode(bar);
                break;
            }
            default: {
                dialog.dismiss();
                SelectionBarController.exitSelectionMode(parent.owner);
                break;
            }
        }
    }
}
