/*
 * Sends a chat-session request through ApiClient.requestWithRetry on whatever thread runs this
 * task. The request goes to the session's API base URL and carries the fragment's user agent. Mode
 * 0 sends the session id itself as the request parameters. Any other mode builds a message-session
 * delete query for the current domain and meeting user, then logs both the query and the response.
 * Exceptions from the request are caught and printed.
 */
package app.meeting.setup;

import androidx.fragment.app.Fragment;

import app.call.listeners.StackTraceCompressor;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import app.api.ApiClient;

public final class ChatSessionDeleteTask implements Runnable {
    public final int mode;
    public final VideoMeetingChatFragment fragment;
    public final String sessionId;

    public ChatSessionDeleteTask(VideoMeetingChatFragment fragment, String sessionId, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Fragment fragment = this.fragment;
        String sessionId = this.sessionId;
        // Only 0 is handled on its own; every other mode value takes the delete branch.
        switch (mode)
        {
            case 0:
                try {
                    ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, sessionId, new StackTraceCompressor(-1, 4), VolleyUtility.getUserAgent(fragment.getContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.logDebugDetail("VideoMeetingChatFragment", "VideoMeetingChatFragment");
                break;
            default:
                // Domain and user are read when the task runs, from UserSession and
                // MeetingActivity.instance, so MeetingActivity.instance must be set by then. For
                // example, session id s1 ends the query with &session_id=s1.
                String paramString = "object=messagesession&action=delete&domain=" + UserSession.getDomain() + "&user=" + MeetingActivity.instance.user + "&session_id=" + sessionId;
                com.microsoft.graph.models.a_2.s("Private chat delete params: ", paramString, "VideoMeetingChatFragment");

                // Stays null when the request throws, so null is what gets logged as the response.
                String response = null;
                try {
                    response = ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, paramString, new StackTraceCompressor(-1, 4), VolleyUtility.getUserAgent(fragment.getContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.microsoft.graph.models.a_2.s("Private chat conversation deletion response: ", response, "VideoMeetingChatFragment");
                return;
        }
    }
}
