/*
 * Removes one participant from a message session by sending an update request from a background
 * thread. It copies the fragment's participant list, drops the given contact, and sends every
 * remaining display name (URL-encoded, with the domain added for four-character names), followed
 * by the signed-in user as user@domain. Nothing is sent when the fragment has no conversation id.
 * Any response is logged, and exceptions are printed and swallowed.
 */
package addparticipants;

import app.api.ApiClient;
import app.call.listeners.StackTraceCompressor;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import com.microsoft.graph.models.a_2;
import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;


public final class RemoveParticipantThread extends Thread {
    public final ViewParticipantsFragment fragment;
    public final Contact contact;

    public RemoveParticipantThread(ViewParticipantsFragment viewParticipantsFragment, Contact contact) {
        this.fragment = viewParticipantsFragment;
        this.contact = contact;
    }

    @Override
    public void run() {
        String sessionId = this.fragment.conversationId;
        // A null or empty session id ends the thread without making a request.
        if (sessionId != null && !sessionId.equals("")) {
            StringBuilder sb = new StringBuilder("object=messagesession&action=update&domain=");
            sb.append(UserSession.getDomain());
            sb.append("&user=");
            sb.append(UserSession.getSubscriberUser());
            sb.append("&session_id=");
            sb.append(this.fragment.conversationId);
            sb.append("&send_update_message=yes&participants=");
            String participants = "";
            // Works on a copy, so removing the contact does not change the fragment's own list;
            // remove drops only the first element equal to contact.
            ArrayList arrayList = new ArrayList(this.fragment.participants);
            arrayList.remove(this.contact);
            // Each encoded name is passed with the running value to a_2.c, and a comma is passed
            // for every index up to size-2; with three names, commas follow indexes 0 and 1 only.
            for (int i = 0; i < arrayList.size(); i++) {
                String displayName = ((Contact) arrayList.get(i)).getDisplayName();
                // four-character names are extensions and get the domain appended
                if (displayName.length() == 4) {
                    displayName = displayName + "@" + UserSession.getDomain();
                }
                participants = a_2.c(participants, encodeParam(displayName));
                if (i <= arrayList.size() - 2) {
                    participants = a_2.c(participants, ",");
                }
            }
            // A comma always comes before the user's own address, so an empty list after removal
            // still yields ",user@domain".
            sb.append(participants + ",");
            sb.append(UserSession.getSubscriberUser());
            sb.append("@");
            sb.append(UserSession.getDomain());
            String params = sb.toString();
            try {
                String response = ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, params, new StackTraceCompressor(-1, 4), VolleyUtility.getUserAgent(this.fragment.getContext()));
                if (response != null) {
                    AppUtils.logDebugDetail("Remove participant response", response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
