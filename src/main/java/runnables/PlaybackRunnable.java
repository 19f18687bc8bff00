/*
 * run switches on kind, and each kind takes its screen from a different source type: a
 * MediaLoadRunnable for 22, a DialogClickListener for 23 and 24, and for every other kind a
 * ClickDispatchListener whose target is the screen and whose item is the message. Kinds 23 and 24
 * post a form-encoded body through send. Each body starts with the action and then common's
 * domain, user and session id. Kind 24 first asks otherParticipants who would stay, which decides
 * between delete and leave.
 */
package runnables;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.net.URLEncoder;
import java.util.ArrayList;

import app.api.ApiClient;
import app.call.listeners.StackTraceCompressor;
import app.callhistory.UserSession;
import app.chat.tasks.ClickDispatchListener;
import app.chat.tasks.DialogClickListener;
import app.chat.tasks.MediaLoadRunnable;
import app.logging.AppUtils;

/**
 * Follow-up jobs of the chat bubble screen, picked by kind: 22 refreshes names once device contacts
 * are loaded, 23 deletes the conversation on the server, 24 leaves it, 26 shows a retried media
 * message again once its upload is queued.
 */
public final class PlaybackRunnable implements Runnable {
    public final int kind;
    public final Object source;

    public PlaybackRunnable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 22: {
                ChatAndSmsDetailsBubbleActivity activity = ((MediaLoadRunnable) source).activity;
                // Names and the call action depend on the contact lookup that just became possible.
                activity.updateChatContact();
                activity.updateContactMenuItem();
                // The adapter can still be null here; the refresh then skips the list and only the
                // name and menu change.
                if (activity.messageAdapter != null) {
                    activity.messageAdapter.notifyDataSetChanged();
                }
                return;
            }
            case 23: {
                ChatAndSmsDetailsBubbleActivity activity = ((DialogClickListener) source).activity;
                // Traced body: object=messagesession&action=delete&domain=…&user=…&session_id=…,
                // with every value URL-encoded.
                send(activity, "object=messagesession&action=delete" + common());
                return;
            }
            case 24: {
                ChatAndSmsDetailsBubbleActivity activity = ((DialogClickListener) source).activity;
                String others = otherParticipants();
                // With nobody else left the conversation is deleted rather than left.
                if (others.equals("")) {
                    send(activity, "object=messagesession&action=delete" + common());
                } else {
                    // This is the same user@domain form that otherParticipants drops from the
                    // list, so the user never appears among the others.
                    String uid = UserSession.getSubscriberUser() + "@" + UserSession.getDomain();
                    // The comma-joined list is encoded as one value, so its commas travel as %2C
                    // and stay inside the participants field.
                    send(activity, "object=messagesession&action=leave" + common() + "&uid=" + encode(uid)
                            + "&send_update_message=yes&participants=" + encode(others));
                }
                return;
            }
            default: {
                ClickDispatchListener listener = (ClickDispatchListener) source;
                ChatAndSmsDetailsBubbleActivity activity = (ChatAndSmsDetailsBubbleActivity) listener.target;
                ConversationMessage message = (ConversationMessage) listener.item;
                try {
                    // Gives the re-queued upload a moment before the placeholder shows again.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    // An interrupted wait is only printed; the message is still put back on the
                    // list.
                    e.printStackTrace();
                }
                // Adapter changes belong on the main thread, so the add is posted there through
                // runOnUiThread.
                activity.runOnUiThread(() -> activity.messageAdapter.addMessage(message));
            }
        }
    }

    private static String common() {
        // Each value goes through encode, so a null domain, user or session id is sent as an empty
        // field rather than failing.
        return "&domain=" + encode(UserSession.getDomain()) + "&user=" + encode(UserSession.getSubscriberUser())
                + "&session_id=" + encode(ChatAndSmsDetailsBubbleActivity.sessionId);
    }

    // The conversation's participants without the user, each as user@domain, comma-joined.
    private static String otherParticipants() {
        // A null list gives an empty result; otherwise the loop walks a copy, so the static list
        // is only read.
        ArrayList<String> list = ChatAndSmsDetailsBubbleActivity.participants == null ? new ArrayList<>() : new ArrayList<>(ChatAndSmsDetailsBubbleActivity.participants);
        StringBuilder joined = new StringBuilder();
        for (String participant : list) {
            // A bare name gets the user's domain: with domain pbx, bob becomes bob@pbx while bob@x
            // stays as it is.
            String full = participant.contains("@") ? participant : participant + "@" + UserSession.getDomain();
            // Only the user's own entry is skipped: with user me and domain pbx, [alice, me,
            // bob@x] gives alice@pbx,bob@x.
            if (full.equals(UserSession.getSubscriberUser() + "@" + UserSession.getDomain())) {
                continue;
            }
            // A comma goes only between entries, never first or last.
            if (joined.length() > 0) {
                joined.append(",");
            }
            joined.append(participant.contains("@") ? participant : participant + "@" + UserSession.getDomain());
        }
        return joined.toString();
    }

    private static void send(ChatAndSmsDetailsBubbleActivity activity, String body) {
        try {
            String result = ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, body, new StackTraceCompressor(-1, 4), VolleyUtility.getUserAgent(activity));
            // A null answer is not logged; any exception below is printed and swallowed, so the
            // job ends normally either way.
            if (result != null) {
                AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "Session update response: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String encode(String value) {
        try {
            // With UTF-8 form encoding, @ becomes %40 and a space becomes +; a null value and an
            // encoding failure both give an empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
