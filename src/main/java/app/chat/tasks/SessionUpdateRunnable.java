/*
 * Sends a message-session request to the API with retry and is meant to run off the UI thread.
 * Mode 0 renames the bubble activity's current session. Any other mode posts text as a complete
 * query. If no session id is known yet, it adopts the id from the response and reloads the
 * messages.
 */
package app.chat.tasks;

import app.callhistory.UserSession;
import app.call.listeners.StackTraceCompressor;
import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import app.api.ApiClient;

import java.net.URLEncoder;

import org.json.JSONObject;

public final class SessionUpdateRunnable implements Runnable {

    public final ChatAndSmsDetailsBubbleActivity activity;
    public final String text; // sessionName or queryString
    public final int mode;

    public SessionUpdateRunnable(ChatAndSmsDetailsBubbleActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {

            case 0: {
                try {
                    // The name is URL-encoded as UTF-8, so "Team A" goes out as "Team+A". Every
                    // rename also asks the server to send an update message.
                    String postContents = ("object=messagesession&action=update&domain=" + UserSession.getDomain() + "&user=" + UserSession.getSubscriberUser() + "&session_id=" + ChatAndSmsDetailsBubbleActivity.sessionId + "&session_name=" + URLEncoder.encode(text, "utf-8") + "&send_update_message=yes");
                    StackTraceCompressor compressor = new StackTraceCompressor(-1, 4);
                    String postResult = null;
                    postResult = ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, postContents, compressor, VolleyUtility.getUserAgent(activity));
                    if (postResult != null)
                        AppUtils.logDebugDetail("Set name response", postResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            default: {
                JSONObject jObject = null;
                try {
                    StackTraceCompressor compressor = new StackTraceCompressor(-1, 4);
                    String returnValue = ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, text, compressor, VolleyUtility.getUserAgent(activity));
                    // A null or non-JSON reply throws here and is printed, leaving jObject null.
                    jObject = new JSONObject(returnValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The response is used only while the static session id is still empty. Otherwise
                // it is ignored.
                if ("".equals(ChatAndSmsDetailsBubbleActivity.sessionId)) {
                    if (jObject != null) {
                        try {
                            String sessionId = jObject.getString("session_id");
                            // Since the stored id is empty here, any non-empty returned id counts
                            // as a change, and SMS mode is recomputed.
                            if (!sessionId.equals(ChatAndSmsDetailsBubbleActivity.sessionId)) {
                                AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "Session ID changed from " + ChatAndSmsDetailsBubbleActivity.sessionId + " to " + sessionId + " after sending chat");
                                activity.isSmsMode = ChatAndSmsDetailsBubbleActivity.isSmsConversation();
                            }
                            ChatAndSmsDetailsBubbleActivity.sessionId = sessionId;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Messages are reloaded even when the reply could not be parsed.
                    ChatAndSmsDetailsBubbleActivity.refreshMessages(false);
                }
                AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "ChatAndSmsDetailsBubbleActivity");
                break;
            }

        }
    }

}
