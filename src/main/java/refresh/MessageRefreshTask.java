package refresh;

import android.content.Context;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.services.ReadMarkCallback;

import java.util.HashMap;

import app.callhistory.UserSession;

/**
 * Background follow-up of the chat bubble's message refresh (kind 1) and of opening a conversation on
 * the main screen (kind 0): the open conversation is marked read on the server, as the notification
 * reply does, so its unread state clears.
 */
public final class MessageRefreshTask implements Runnable {
    /**
     * 1 for the bubble conversation, 0 for the one on the main screen.
     */
    public final int kind;

    public MessageRefreshTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 1 is the bubble's conversation, kind 0 the one open on the main screen.
        ChatAndSMSDetailsFragment fragment = ChatAndSMSDetailsFragment.instance;
        // For kind 0 the context is null while the fragment is gone or detached.
        Context context = kind == 1 ? ChatAndSmsDetailsBubbleActivity.instance : fragment != null ? fragment.getContext() : null;
        String sessionId = kind == 1 ? ChatAndSmsDetailsBubbleActivity.sessionId : ChatAndSMSDetailsFragment.chatId;
        // Without a context or a session id (an empty one included), no request is sent.
        if (context == null || sessionId == null || sessionId.equals("")) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "messagesession");
        params.put("action", "update");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getSubscriberUser());
        params.put("session_id", sessionId);
        params.put("last_status", "read");
        // The one callback serves as all three listeners of the request.
        ReadMarkCallback callback = new ReadMarkCallback();
        VolleyUtility.sendGsonRequest(context, UserSession.instance.apiBaseUrl, params, callback, callback, callback);
    }
}
