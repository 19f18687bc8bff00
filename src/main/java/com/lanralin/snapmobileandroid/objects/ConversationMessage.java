/*
 * Holds one chat message and builds it from a server JSON object. fromJson passes the required
 * text fields to the constructor. It then either fills the media fields, swapping the remote URI
 * for a locally cached copy when LocalMediaCache has one, or fills the SMS sender, chat name and
 * participant list. Any failure while reading returns null instead of a partial message, and
 * equals and hashCode match messages by their content.
 */
package com.lanralin.snapmobileandroid.objects;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;
import java.util.StringTokenizer;

import org.json.JSONObject;

import media.LocalMediaCache;

public final class ConversationMessage {
    public final String timestamp;
    public final String type;
    public final String text;
    public final String fromUid;
    public final String fromNum;
    public final String sessionId;
    /**
     * id stays mutable yet takes part in equals, so changing it on a stored message changes which
     * messages it equals, though not its hash code.
     */
    public String id;
    public String chatName;
    public String smsAni;
    public ArrayList participants;
    public boolean isImage = false;
    public boolean isVideo = false;
    public boolean isGif;
    public String mimeSubtype;
    public boolean flagged;
    public Uri mediaUri;
    public String extra;

    public ConversationMessage(String timestamp, String type, String text, String fromUid, String fromNum, String sessionId, String id) {
        this.timestamp = timestamp;
        this.type = type;
        this.text = text;
        this.fromUid = fromUid;
        this.fromNum = fromNum;
        this.sessionId = sessionId;
        this.id = id;
    }

    /**
     * Strips every backslash, one double quote at the very start or end, and all square brackets,
     * then splits on commas, so "[a,b]" becomes a and b. StringTokenizer drops empty pieces, so
     * "a,,b" still yields two entries, and spaces around names are kept; the previous list is
     * replaced, not extended.
     */
    public final void parseParticipants(String participantsString) {
        ArrayList parsedParticipants = new ArrayList();
        // Remove escape characters and also the double quotation marks
        String cleanedString = participantsString.replaceAll("\\\\", "").replaceAll("^\"|\"$", "").replaceAll("\\[", "").replaceAll("\\]", "");
        StringTokenizer stringTokenizer = new StringTokenizer(cleanedString, ",");
        while (stringTokenizer.hasMoreTokens()) {
            parsedParticipants.add(stringTokenizer.nextToken());
        }
        participants = parsedParticipants;
    }

    /**
     * Compares nine fields, including id, flagged and isImage, while hashCode uses only the first
     * six, so equal messages still share a hash code.
     */
    @Override
    public final boolean equals(Object other) {
        boolean equalsResult;
        if (other instanceof ConversationMessage) {
            ConversationMessage conversationMessage = (ConversationMessage) other;
            // Compare the fields, note the use of Objects.equals to avoid NullPointerException
            equalsResult = Objects.equals(this.timestamp, conversationMessage.timestamp) && Objects.equals(this.type, conversationMessage.type) &&
                    Objects.equals(this.text, conversationMessage.text) &&
                    Objects.equals(this.fromUid, conversationMessage.fromUid) &&
                    Objects.equals(this.fromNum, conversationMessage.fromNum) &&
                    Objects.equals(this.sessionId, conversationMessage.sessionId) &&
                    Objects.equals(this.id, conversationMessage.id) &&
                    Objects.equals(this.flagged, conversationMessage.flagged) &&
                    Objects.equals(this.isImage, conversationMessage.isImage);
        } else {
            // Return false if other is not a ConversationMessage object
            equalsResult = false;
        }
        return equalsResult;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(timestamp, type, text, fromUid, fromNum, sessionId);
    }

    /**
     * Every key passed to the constructor must exist, or getString throws JSONException, which is
     * logged before the method returns null; callers must handle that null.
     */
    public static ConversationMessage fromJson(Context context, JSONObject jsonObject) {
        try {
            Log.d("ConversationMessage", jsonObject.toString());
            ConversationMessage conversationMessage = new ConversationMessage(jsonObject.getString("timestamp"), jsonObject.getString("type"), jsonObject.getString("text"), jsonObject.getString("from_uid"), jsonObject.getString("from_num"), jsonObject.getString("session_id"), jsonObject.getString("id"));
            if (jsonObject.has("from_attendee_id")) {
                jsonObject.getString("from_attendee_id");
            }
            boolean containsImage;
            // A missing media_type key throws here, and the catch treats the message as text
            // instead of failing the whole parse.
            try {
                String mediaType = jsonObject.getString("media_type");
                containsImage = mediaType.contains("image") || mediaType.contains("video");
            } catch (Exception e) {
                e.printStackTrace();
                containsImage = false;
            }
            if (containsImage) {
                // remotepath is required once the type names image or video; removing backslashes
                // turns escaped slashes such as "\/" into "/" before the URI is parsed.
                String fullRemotePath = jsonObject.getString("remotepath").replaceAll("\\\\", "");
                String mediaType = jsonObject.getString("media_type");
                String timestamp = jsonObject.getString("timestamp");
                String mime_type = jsonObject.getString("media_type");
                Uri uri = Uri.parse(fullRemotePath);
                boolean isImage = mediaType.contains("image");
                // The extension is the text after the first slash, so "image/png" gives "png";
                // with no slash indexOf returns -1 and the whole type is used.
                String extension = mime_type.substring(mime_type.indexOf("/") + 1);
                // The cache is keyed by timestamp, extension and the image flag; when it holds the
                // file, the local URI replaces the remote one.
                if (LocalMediaCache.isCached(context, timestamp, extension, isImage)) {
                    uri = LocalMediaCache.getCachedUri(context, timestamp, mime_type.substring(mime_type.indexOf("/") + 1), mediaType.contains("image"));
                }
                if (mediaType.contains("image")) {
                    conversationMessage.isImage = true;
                    conversationMessage.isVideo = false;
                    conversationMessage.isGif = mediaType.contains("gif");
                } else if (mediaType.contains("video")) {
                    conversationMessage.isVideo = true;
                    conversationMessage.isImage = false;
                }
                conversationMessage.mediaUri = uri;
                // Only "jpg" is rewritten, so "image/jpg" yields "jpeg" while "image/png" yields
                // "png".
                conversationMessage.mimeSubtype = mediaType.substring(mediaType.indexOf("/") + 1).replaceAll("jpg", "jpeg");
            } else {
                // SMS sender, chat name and participants are read only for messages without image
                // or video media.
                if (jsonObject.has("smsani")) {
                    String smsAni = jsonObject.getString("smsani");
                    conversationMessage.smsAni = smsAni;
                }
                // For a chat-name-change message the message text is the new chat name.
                if (jsonObject.getString("type").equals("chat-name-change")) {
                    String chatName = jsonObject.getString("text");
                    conversationMessage.chatName = chatName;
                }
                // The literal string "null" counts as no participants and leaves the field null.
                if (jsonObject.has("participants") && !jsonObject.getString("participants").equalsIgnoreCase("null")) {
                    String participantsString = jsonObject.getString("participants");
                    conversationMessage.parseParticipants(participantsString);
                }
            }
            return conversationMessage;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }


}
