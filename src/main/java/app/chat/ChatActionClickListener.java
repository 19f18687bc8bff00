/*
 * Handles taps on the chat and SMS details screen. The action code fixed at construction picks
 * what a tap does: open the camera, pick images or videos, open the gallery, or send. A send reads
 * the message box and routes the text either as an in-app chat or as an SMS. Either way it first
 * appends a "sent" message to the shared loaded message list and the adapter, then submits a
 * SessionUpdateTask with form-encoded parameters to the activity's shared executor. The fragment's
 * static fields (contact number, chat id, participants, message list) supply the destination and
 * session, so they must be set before a send tap.
 */
package app.chat;

import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import app.util.ColorBlender;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;

import java.net.URLEncoder;

import org.linphone.LinphoneActivity;

public final class ChatActionClickListener implements View.OnClickListener {
    /**
     * Action code: 0 opens the camera, 1 opens the media picker, 2 and 3 open the gallery, and any
     * other value sends.
     */
    public final int action;
    public final ChatAndSMSDetailsFragment fragment;

    public ChatActionClickListener(ChatAndSMSDetailsFragment fragment, int action) {
       this.action = action;
       this.fragment=fragment;

    }

    @Override
    public final void onClick(View view) {

        int i = this.action;
        ChatAndSMSDetailsFragment chatAndSMSDetailsFragment = this.fragment;
        switch (i) {
            case 0:
                int count = ChatAndSMSDetailsFragment.messageCount;
                chatAndSMSDetailsFragment.openCamera();
                return;
            case 1:
                // The attach panel is hidden only when the bottom panel view exists.
                if (chatAndSMSDetailsFragment.bottomPanel != null) {
                    chatAndSMSDetailsFragment.setAttachPanelVisible(false);
                }
                Intent intent;
                // From Android 13 (API 33) the system photo picker is used, with up to 10 items.
                // Older versions fall back to a generic pick intent limited by MIME types. Both
                // paths use request code 0, so the fragment's result handling sees the same code
                // for either one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 10);
                    chatAndSMSDetailsFragment.startActivityForResult(intent, 0);
                } else {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("*/*");
                    // The extra holds two array entries, one per type.
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
                chatAndSMSDetailsFragment.startActivityForResult(intent, 0);
                }
                return;
            case 2:
            case 3:
                ChatAndSMSDetailsFragment.openGallery(chatAndSMSDetailsFragment);
                return;
            default:
                // Text that is blank or only whitespace is never sent as a message; that case
                // falls through to the media branch at the end.
                if (!chatAndSMSDetailsFragment.messageInput.getText().toString().trim().equals("")) {
                    AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "onSendClicked");
                    chatAndSMSDetailsFragment.formattedNumber = ChatAndSMSDetailsFragment.contactNumber;
                    // An address such as "101@host" is cut at the first '@' (char code 64), which
                    // leaves "101". A plain number is kept whole.
                    if (chatAndSMSDetailsFragment.formattedNumber.indexOf(64) > -1) {
                        String number = ChatAndSMSDetailsFragment.contactNumber;
                        chatAndSMSDetailsFragment.formattedNumber = number.substring(0, number.indexOf(64));
                    }
                    // Up to six digits without a named session go out as chat, everything else as SMS
                    if (chatAndSMSDetailsFragment.formattedNumber.length() <= 6 && (chatAndSMSDetailsFragment.chatSession == null || "".equals(chatAndSMSDetailsFragment.chatSession.userName))) {
                        // Without a context the fragment is detached, so the message is dropped
                        // and only the panel is hidden.
                        if (chatAndSMSDetailsFragment.getContext() == null) {
                            chatAndSMSDetailsFragment.setAttachPanelVisible(false);
                            return;
                        }
                        String chatText = ((EditText) chatAndSMSDetailsFragment.getView().findViewById(R.id.chat_message_input)).getText().toString();
                        String encodedChatText;
                        try {
                            // If encoding throws, the raw text is sent unencoded.
                            encodedChatText = URLEncoder.encode(chatText, "utf-8");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            encodedChatText = chatText;
                        }
                        // The session id is the first loaded message's session id when any
                        // messages exist. Otherwise it is the chat id, or the placeholder
                        // "-1emptysession" when the chat id is null or empty.
                        String chatSessionId = ConversationMessageLoader.messages.size() > 0 ? ((ConversationMessage) ConversationMessageLoader.messages.get(0)).sessionId : (ChatAndSMSDetailsFragment.chatId == null || ChatAndSMSDetailsFragment.chatId.equals("")) ? "-1emptysession" : ChatAndSMSDetailsFragment.chatId;
                        ConversationMessage chatMessage = new ConversationMessage(ColorBlender.currentTimestamp(chatAndSMSDetailsFragment.getContext()), "sent", chatText, UserSession.getAor(), UserSession.getSubscriberUser(), chatSessionId, ChatAndSMSDetailsFragment.chatId);
                        // The message goes into the shared list and the adapter before the request
                        // is queued, so it shows at once.
                        ConversationMessageLoader.messages.add(chatMessage);
                        chatAndSMSDetailsFragment.messageAdapter.addMessage(chatMessage);
                        // The destination is the stripped number for a one-to-one chat, or the
                        // participants' extensions for a group. The session_id parameter uses the
                        // chat id, which can differ from the session id stored on the message.
                        String chatParams = "object=message&action=create&domain=" + UserSession.getDomain() + "&user=" + UserSession.getSubscriberUser() + "&destination=" + (ChatAndSMSDetailsFragment.participants == null ? chatAndSMSDetailsFragment.formattedNumber : chatAndSMSDetailsFragment.getExtensions()) + "&message=" + encodedChatText + "&type=chat&session_id=" + ChatAndSMSDetailsFragment.chatId;
                        // The request runs on the shared executor, off the UI thread.
                        LinphoneActivity.executor.submit(new SessionUpdateTask(chatAndSMSDetailsFragment, chatParams, 0));
                        ((EditText) chatAndSMSDetailsFragment.getView().findViewById(R.id.chat_message_input)).setText("");
                        ChatAndSMSDetailsFragment.updateChatState();
                        // The new message is the last item, so its index is the list size minus
                        // one after the add.
                        ChatAndSMSDetailsFragment.messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
                        chatAndSMSDetailsFragment.setAttachPanelVisible(false);
                        return;
                    }
                    if (chatAndSMSDetailsFragment.getContext() != null) {
                        // SMS needs a non-empty DirectoryFilter.history. With none, an
                        // "unavailable" screen is shown and nothing is sent.
                        if (DirectoryFilter.history == null || DirectoryFilter.history.size() == 0) {
                            chatAndSMSDetailsFragment.openScreen(chatAndSMSDetailsFragment.getString(R.string.info_chat_unavailable));
                        } else {
                            String previousNumber = chatAndSMSDetailsFragment.pendingMessage;
                            if (previousNumber != null && previousNumber.equals(chatAndSMSDetailsFragment.smsNumber)) {
                                Log.d("SMA-2084", "onSendSMSClicked: The sms number changed");
                            }
                            // The current SMS number is kept in pendingMessage and sent below as
                            // from_num.
                            chatAndSMSDetailsFragment.pendingMessage = chatAndSMSDetailsFragment.smsNumber;
                            // Here the box is cleared before encoding, while the chat path clears
                            // it after queuing.
                            String smsText = ((EditText) chatAndSMSDetailsFragment.getView().findViewById(R.id.chat_message_input)).getText().toString();
                            ((EditText) chatAndSMSDetailsFragment.getView().findViewById(R.id.chat_message_input)).setText("");
                            String encodedSmsText;
                            try {
                                encodedSmsText = URLEncoder.encode(smsText, "utf-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                                encodedSmsText = smsText;
                            }
                            String smsSessionId = ConversationMessageLoader.messages.size() > 0 ? ((ConversationMessage) ConversationMessageLoader.messages.get(0)).sessionId : (ChatAndSMSDetailsFragment.chatId == null || ChatAndSMSDetailsFragment.chatId.equals("")) ? "-1emptysession" : ChatAndSMSDetailsFragment.chatId;
                            ConversationMessage conversationMessage = new ConversationMessage(ColorBlender.currentTimestamp(chatAndSMSDetailsFragment.getContext()), "sent", smsText, UserSession.getAor(), chatAndSMSDetailsFragment.smsNumber, smsSessionId, ChatAndSMSDetailsFragment.chatId);
                            ConversationMessageLoader.messages.add(conversationMessage);
                            chatAndSMSDetailsFragment.messageAdapter.addMessage(conversationMessage);
                            // Unlike the chat path, a one-to-one SMS goes to the full contact
                            // number, including any '@' part, with the SMS number as the sender.
                            String smsParams = "object=message&action=create&domain=" + UserSession.getDomain() + "&user=" + UserSession.getSubscriberUser() + "&destination=" + (ChatAndSMSDetailsFragment.participants == null ? ChatAndSMSDetailsFragment.contactNumber : chatAndSMSDetailsFragment.getExtensions()) + "&message=" + encodedSmsText + "&type=sms&from_num=" + chatAndSMSDetailsFragment.pendingMessage + "&session_id=" + ChatAndSMSDetailsFragment.chatId;
                            AppUtils.logDebugDetail("Addl", smsParams);
                            LinphoneActivity.executor.submit(new SessionUpdateTask(chatAndSMSDetailsFragment, smsParams, 0));
                            ChatAndSMSDetailsFragment.messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
                        }
                    }
                    // Reached after every SMS attempt, including when there is no context or no
                    // history.
                    chatAndSMSDetailsFragment.setAttachPanelVisible(false);
                } else if (chatAndSMSDetailsFragment.selectedMediaMap != null && chatAndSMSDetailsFragment.selectedMediaMap.size() > 0) {
                    chatAndSMSDetailsFragment.processNextSelectedMedia();
                    chatAndSMSDetailsFragment.setAttachPanelVisible(false);
                }
                return;
        }
    }
}
