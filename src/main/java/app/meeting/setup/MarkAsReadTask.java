/*
 * A Runnable that tells the server the current chat session has been read. It URL-encodes the
 * domain, subscriber user and session id and builds a messagesession update request that sets
 * last_status to read. It sends that request to the session's API base URL inside run and logs any
 * response it gets back.
 */
package app.meeting.setup;

import android.content.Context;

import app.api.ApiClient;
import app.callhistory.UserSession;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import app.call.listeners.StackTraceCompressor;
import app.logging.AppUtils;
import text.TextJoiner;

import java.net.URLEncoder;

final public class MarkAsReadTask implements Runnable {
    public final VideoMeetingChatFragment fragment;

    public MarkAsReadTask(VideoMeetingChatFragment f) {
        this.fragment = f;
    }

    @Override
    public final void run() {
        String domain = UserSession.getDomain();
        String user = UserSession.getSubscriberUser();
        String session = this.fragment.session.chatSessionId;

        try {
            // If encoding throws, the value that failed and any after it stay unencoded.
            domain = URLEncoder.encode(domain, "utf-8");
            user = URLEncoder.encode(user, "utf-8");
            session = URLEncoder.encode(session, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = TextJoiner.join(com.microsoft.graph.models.a_2.k("object=messagesession&action=update&domain=", domain,
                "&user=", user, "&session_id="), session, "&last_status=read");
        try {
            StackTraceCompressor compressor = new StackTraceCompressor(-1, 0x4);
            Context context = null;
            // The user agent comes from the fragment instance's context when one exists, otherwise
            // from MeetingActivity.appContext.
            if (VideoMeetingChatFragment.instance != null) {
                context = VideoMeetingChatFragment.instance.getContext();
            } else {
                context = MeetingActivity.appContext;
            }
            str = ApiClient.requestWithParams(UserSession.instance.apiBaseUrl, str, compressor, 0x2ee0,
                    0x9c40, true, VolleyUtility.getUserAgent(context));
            if (str != null) {
                AppUtils.logDebugDetail("MarkAsRead", str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
