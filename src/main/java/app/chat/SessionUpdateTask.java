/*
 * Runnable that sends a session request through ApiClient.requestWithRetry for the chat/SMS
 * details fragment. Option 0 passes sessionName as the whole parameter string. When the fragment
 * has no chat id yet, it adopts the session_id from the JSON reply and reloads the messages. Every
 * other option sends a messagesession update that renames the current session to sessionName and
 * only logs the reply.
 */
package app.chat;

import app.call.listeners.StackTraceCompressor;

import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.callhistory.UserSession;

import app.logging.AppUtils;

import app.api.ApiClient;

import java.net.URLEncoder;

import org.json.JSONObject;

public final class SessionUpdateTask implements Runnable {
    public final int option;
    public final ChatAndSMSDetailsFragment fragment;
    /**
     * For option 0 this is the complete parameter string. For the other options it is the new
     * session name, which is URL-encoded before sending.
     */
    public final String sessionName;

    public SessionUpdateTask(ChatAndSMSDetailsFragment fragment, String sessionName, int option) {
        this.option = option;
        this.fragment = fragment;
        this.sessionName = sessionName;
    }

    @Override
    public final void run() {
        String sessionName = this.sessionName;
        ChatAndSMSDetailsFragment fragment = this.fragment;
        switch (option) {
            case 0:
                JSONObject response;
                try {
                    // The reply must parse as JSON. A failed request or a failed parse leaves
                    // response null, and the steps below still run.
                    response = new JSONObject(ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, sessionName, new StackTraceCompressor(-1, 4), VolleyUtility.getUserAgent(fragment.getContext())));
                } catch (Exception e) {
                    e.printStackTrace();
                    response = null;
                }
                // Runs only while the static chatId is exactly empty. An existing id is kept, and
                // no reload happens.
                if ("".equals(ChatAndSMSDetailsFragment.chatId)) {
                    if (response != null) {
                        try {
                            String sessionId = response.getString("session_id");
                            // Since chatId is empty here, any non-empty id is logged and isMms is
                            // re-read through isMmsEnabled.
                            if (!sessionId.equals(ChatAndSMSDetailsFragment.chatId)) {
                                AppUtils.logDebugDetail("ChatAndSMSDetailsFragment", "Session ID changed from " + ChatAndSMSDetailsFragment.chatId + " to " + sessionId + " after sending chat");
                                fragment.isMms = fragment.isMmsEnabled();
                            }
                            // A reply without session_id throws at getString. The exception is
                            // printed and chatId stays empty.
                            ChatAndSMSDetailsFragment.chatId = sessionId;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The reload runs even when the request or the parse failed.
                    ChatAndSMSDetailsFragment.refreshMessages(false);
                }
                AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "ChatAndSMSDetailsFrag");
                return;
            default:
                try {
                    // Only the session name is URL-encoded with UTF-8, so "Team A&B" becomes
                    // "Team+A%26B". The domain, user and chatId are inserted as they are.
                    String params = "object=messagesession&action=update&domain=" + UserSession.getDomain() + "&user=" + UserSession.getSubscriberUser() + "&session_id=" + ChatAndSMSDetailsFragment.chatId + "&session_name=" + URLEncoder.encode(sessionName, "utf-8") + "&send_update_message=yes";
                    String request = ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, params, new StackTraceCompressor(-1, 4), VolleyUtility.getUserAgent(fragment.getContext()));
                    // The reply is only logged, and a null reply is ignored.
                    if (request != null) {
                        AppUtils.logDebugDetail("Set name response", request);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
