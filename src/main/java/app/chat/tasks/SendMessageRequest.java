/*
 * Builds the POST request that uploads one media message for a chat session, with the body
 * assembled from fields set at construction. Volley calls getHeaders and getParams when it sends
 * the request, so the bearer token and user details are read at that point, not when the request
 * is built. The sender and recipient go either as an attendee and instance or as a phone number
 * pair.
 */
package app.chat.tasks;

import app.api.ApiClient;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import app.jalvibex.MediaItemFailureHandler;

import com.microsoft.graph.models.a_2;

import java.util.HashMap;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

public final class SendMessageRequest extends com.android.volley.toolbox.StringRequest {
    @Override
    public final HashMap getHeaders() {
        HashMap params = new HashMap<>();
        params.put("Authorization", "Bearer " + ApiClient.accessToken);
        params.put("User-Agent", this.userAgent);
        params.put("Accept", "*/*");
        return params;
    }

    @Override
    public final HashMap getParams() {
        HashMap params = a_2.l("object", "message", "action", "create");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getSubscriberUser());
        params.put("message", ApiClient.isImageExtension(this.mediaType) ? "image" : "video");
        params.put("data", this.data);
        // Example: a mediaType of "png" that isImageExtension accepts gives "image/png"; one it
        // rejects, such as "mp4", gives "video/mp4".
        params.put("mime_type",((ApiClient.isImageExtension(this.mediaType) ? "image" : "video") + "/") + this.mediaType);
        params.put("size", "1");
        params.put("session_id", this.sessionId);
        params.put("type", this.type);
        params.put("format", "json");
        String attendeeId = this.attendeeId;
        // With an attendee id, from_num and destination are left out; without one, instanceId is
        // left out and the phone fields are sent instead.
        if (attendeeId != null) {
            params.put("fromAttendeeId", attendeeId);
            params.put("instanceId", this.instanceId);
        } else {
            params.put("from_num", this.fromNumber);
            params.put("destination", this.destination);
        }
        return params;
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        // The status code and header map are joined with no separator before logging.
        AppUtils.logDebugDetail("ChatAndSMSDetailsFrag: Volley response code", response.statusCode + response.headers.toString());
        return super.parseNetworkResponse(response);
    }


    public final String userAgent;
    public final String sessionId;
    public final String type;
    public final String mediaType;
    public final String instanceId;
    public final String attendeeId;
    public final String data;
    public final String fromNumber;
    public final String destination;

    public SendMessageRequest(String str, com.google.gson.internal.bind.ResponseListener responseListener, MediaItemFailureHandler mediaItemFailureHandler, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10) {
        // Method 1 is Volley's POST. The string arguments after the listeners map in order to
        // mediaType, data, sessionId, type, attendeeId, instanceId, fromNumber, destination and
        // userAgent.
        super(1, str, responseListener, mediaItemFailureHandler);
        this.mediaType = str2;
        this.data = str3;
        this.sessionId = str4;
        this.type = str5;
        this.attendeeId = str6;
        this.instanceId = str7;
        this.fromNumber = str8;
        this.destination = str9;
        this.userAgent = str10;
    }
}
