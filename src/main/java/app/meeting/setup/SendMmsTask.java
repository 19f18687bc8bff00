/*
 * Sends one chat message with an optional attachment. It gets the session id for the fragment's
 * current chatMode and calls ApiClient.sendRequest with the sender, recipient, body, type,
 * attachment, user agent, meeting user and session instance id. It then posts a follow-up
 * TaskRunnable to the UI thread, and skips that follow-up when the fragment has no activity.
 */
package app.meeting.setup;

import android.net.Uri;

import app.answering.TaskRunnable;
import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import app.api.ApiClient;

public final class SendMmsTask implements Runnable {
    public final VideoMeetingChatFragment host;
    public final String sender;
    public final String recipient;
    public final String body;
    public final String type;
    public final String attachment;
    public final Uri attachmentUri;

    public SendMmsTask(VideoMeetingChatFragment host, String sender, String recipientNumber, String body, String type, String attachment, Uri uri) {
        this.host = host;
        this.sender = sender;
        this.recipient = recipientNumber;
        this.body = body;
        this.type = type;
        this.attachment = attachment;
        this.attachmentUri = uri;
    }

    @Override
    public final void run() {
        VideoMeetingChatFragment fragment = this.host;
        // The session id depends on the static chatMode read when the task runs, not when it was
        // created.
        String sessionId = fragment.getSessionId(VideoMeetingChatFragment.chatMode);
        AppUtils.logDebugDetail("VideoMeetingChatFragment", "Send MMS Request, session id: " + sessionId);
        // MeetingActivity.instance and fragment.session must both be set when this runs, since
        // their fields are read directly.
        ApiClient.sendRequest(this.sender, this.recipient, this.body, sessionId, fragment.getContext(), this.type, this.attachment, this.attachmentUri, VolleyUtility.getUserAgent(fragment.getContext()), MeetingActivity.instance.user, fragment.session.instanceId);

        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new TaskRunnable(23, this));
        }
    }
}
