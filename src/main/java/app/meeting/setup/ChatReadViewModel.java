/*
 * Marks a chat message session as read on the server API. sendPrivateChatRead builds form
 * parameters from the session and attendee ids plus the logged-in user's domain and user name,
 * then posts them through VolleyUtility with retry.
 */
package app.meeting.setup;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.internal.bind.h_2;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import app.logging.AppUtils;
import video.meetings.VideoMeetingsHelper;
import meeting.IndexFlag;
import app.callhistory.UserSession;

import java.util.HashMap;

public final class ChatReadViewModel extends AndroidViewModel {

    public final h_2 repository;

    public ChatReadViewModel(Application application) {
        super(application);
        // The static instance is created only when none exists yet, so every instance of this view
        // model reuses the same repository object.
        if (h_2.n == null) {
            h_2.n = new h_2(application, 18);
        }
        this.repository = h_2.n;
    }

    public void sendPrivateChatRead(int meetingId, String sessionId, String attendeeId, boolean isGroupChat) {
        VideoMeetingsHelper helper = (VideoMeetingsHelper) this.repository.d;
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "messagesession");
        params.put("action", "read");
        params.put("format", "json");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getSubscriberUser());
        params.put("session_name", sessionId);
        params.put("attendee_id", attendeeId);
        AppUtils.logDebugDetail("VideoMeetingsHelper", "Private chat conversations params: " + params);
        String url = UserSession.instance.apiBaseUrl;
        IndexFlag callback = new IndexFlag(meetingId, isGroupChat);
        // The helper fills three listener slots of the request, and the IndexFlag wraps the
        // meeting id and group-chat flag so they travel with the request.
        VolleyUtility.sendRequestWithRetry(helper.context, url, params, helper, helper, helper, 8, callback);
    }
}
