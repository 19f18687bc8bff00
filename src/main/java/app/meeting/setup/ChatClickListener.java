/*
 * Handles clicks in the meeting chat screen, and the action code fixed at construction picks what
 * a click does. Codes 0 and 1 call toggleMediaPanel, 2 sends the typed message, 3 to 5 flip one
 * chip's checked state, and any other code hides the toolbar and calls setPanelVisible(true).
 * Sending reads the fragment's static chatMode, adds the message to the local list, then submits a
 * form-encoded create request to the shared backgroundExecutor.
 */
package app.meeting.setup;

import android.view.View;
import android.widget.EditText;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import app.callhistory.UserSession;
import app.util.ColorBlender;
import app.logging.AppUtils;
import meeting.VideoMeeting;

import java.net.URLEncoder;

public final class ChatClickListener implements View.OnClickListener {
    public final VideoMeetingChatFragment fragment;
    public final int action;

    public ChatClickListener(VideoMeetingChatFragment owner, int action) {
        this.action = action;
        this.fragment = owner;
    }

    @Override
    public final void onClick(View view) {
        VideoMeetingChatFragment fragment = this.fragment;
        switch (this.action) {
            case 0: {
                VideoMeetingChatFragment.toggleMediaPanel(fragment);
                return;
            }
            case 1: {
                VideoMeetingChatFragment.toggleMediaPanel(fragment);
                return;
            }
            case 2: {
                // Whitespace-only input counts as empty here, yet the text that is shown and sent
                // keeps its surrounding whitespace.
                if (!fragment.messageEditText.getText().toString().trim().equals("")) {
                    if (fragment.getContext() != null) {
                        final String text = ((EditText) fragment.getView().findViewById(R.id.etmessage)).getText().toString();
                        String encoded = text;
                        try {
                            // If encoding throws, the raw text goes into the request unchanged.
                            encoded = URLEncoder.encode(text, "utf-8");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        int chatMode = VideoMeetingChatFragment.chatMode;
                        // Maps the mode to its request value. For example, 1 gives hosts, 2 gives
                        // private, and 0 or any other value gives all.
                        final String mode = chatMode != 1 ? chatMode != 2 ? "all" : "private" : "hosts";
                        // The value from ColorBlender.currentTimestamp becomes the id of the
                        // locally added message, so the entry is listed before any server reply.
                        String messageId = ColorBlender.currentTimestamp(fragment.getContext());
                        String aor = UserSession.getAor();
                        String subscriber = UserSession.getSubscriberUser();
                        UserSession userSession = UserSession.instance;
                        VideoMeeting meeting = fragment.session;
                        /*
                         * Add the message to our list first
                         */
                        fragment.addMessageToList(new ConversationMessage(messageId, "sent", text, aor, subscriber, mode, meeting.chatSessionId));
                        /*
                         * Send message on background thread
                         */
                        final String sessionUploadTaskReq = ("object=message&action=create&domain=" + UserSession.getDomain() + "&user=" + UserSession.getSubscriberUser() + "&message=" + encoded + "&session_id=" + fragment.getSessionId(VideoMeetingChatFragment.chatMode) + "&fromAttendeeId=" + MeetingActivity.localAttendee.attendeeId + "&instanceId=" + meeting.instanceId + "&destination=" + (VideoMeetingChatFragment.chatMode == 2 ? fragment.currentRecipient : ""));
                        // The destination parameter is filled with currentRecipient only in
                        // private mode and left empty otherwise. Submitting to the executor lets
                        // the click return without waiting on the network.
                        ChatSessionDeleteTask sessionUploadTask = new ChatSessionDeleteTask(fragment, sessionUploadTaskReq, 0);
                        VideoMeetingChatFragment.backgroundExecutor.submit(sessionUploadTask);
                        /*
                         * Clear the text edit
                         */
                        ((EditText) fragment.getView().findViewById(R.id.etmessage)).setText("");
                        // refreshMessages runs after the local add, so the new sent entry is part
                        // of the refreshed list.
                        fragment.refreshMessages();
                    }
                    // The banner is hidden even when the fragment had no context and nothing was
                    // sent.
                    fragment.setBannerVisible(false);
                } else if (fragment.selectedMediaMap != null && fragment.selectedMediaMap.size() > 0) {
                    // With no text but with selected media, a click removes the first selected
                    // item instead of sending.
                    fragment.deselectFirstMedia();
                    fragment.setBannerVisible(false);
                }
                return;
            }
            case 3: {
                AppUtils.logDebugDetail("VideoMeetingChatFragment", "all chat chip onClick");
                // setChecked notifies any checked-change listener on the chip when the state
                // actually changes, so a click here can switch the mode through that listener.
                fragment.hostsChip.setChecked(!fragment.hostsChip.isChecked());
                return;
            }
            case 4: {
                AppUtils.logDebugDetail("VideoMeetingChatFragment", "host chat chip onClick");
                fragment.privateChip.setChecked(!fragment.privateChip.isChecked());
                return;
            }
            case 5: {
                AppUtils.logDebugDetail("VideoMeetingChatFragment", "private chat chip onClick");
                fragment.allChip.setChecked(!fragment.allChip.isChecked());
                return;
            }
            default: {
                // Any code outside 0 to 5 lands here, so an unknown code opens the panel.
                fragment.toolbar.setVisibility(View.GONE);
                fragment.setPanelVisible(true);
                return;
            }
        }
    }
}
