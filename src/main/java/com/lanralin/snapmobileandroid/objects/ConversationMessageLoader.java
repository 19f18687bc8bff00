/*
 * Loads one page of chat or SMS messages for a session and turns the server's JSON array into
 * ConversationMessage objects kept in the static messages list. loadMessages records the offset
 * and queues a ChatTaskRunner, and the result comes back through onComplete; onSuccess and onError
 * only log Volley failures. A response for offset 0 replaces the list and is then handed as a
 * whole to the open details fragment and bubble activity. A response for a later offset sends each
 * new message to those views one by one, and an empty later page sends null. Media rows point at a
 * local copy when one exists on external storage.
 */
package com.lanralin.snapmobileandroid.objects;

import formatting.LogFormatter;
import app.logging.AppUtils;
import app.callhistory.DirectoryFilter;
import app.chat.tasks.ChatTaskRunner;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import android.os.Environment;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

public final class ConversationMessageLoader implements ResultCallback, SuccessListener, ErrorListener {

    public static ConversationMessageLoader instance;
    /**
     * Messages of the current session; a response for offset 0 replaces this with a new list, and
     * later pages add to it.
     */
    public static ArrayList messages = new ArrayList();

    /**
     * Row count of the last parsed response.
     */
    public static int receivedCount = 0;
    /**
     * Expected page size for the last response: 50 for offset 0, 100 for any later offset.
     */
    public static int pageLimit = 0;
    /**
     * True when the last response filled its page. For example, 50 rows at offset 0 or 100 rows at
     * offset 200 give true, and 37 rows at offset 200 give false.
     */
    public static boolean isFullPage = false;
    /**
     * Set from the resetList argument of loadMessages and passed unchanged to updateMessages and
     * onMessagesReceived after a first page.
     */
    public static boolean hasMore = true;
    /**
     * Offset of the request in flight: 0 marks a first page, and anything above 0 marks an
     * appended page.
     */
    public int loadOffset = 0;

    // Queues the message request on the activity's executor; the response arrives in onComplete().
    public final void loadMessages(int offset, String sessionId, boolean resetList) {
        // Stored before the task is queued because onComplete reads it to choose between replacing
        // the list and appending to it.
        loadOffset = offset;
        hasMore = resetList;
        LinphoneActivity.executor.submit(new ChatTaskRunner(this, 13, sessionId));
    }
    /**
     * Lazily creates the shared loader; a fresh instance starts at offset 0, so its first response
     * is treated as a first page.
     */
    public static ConversationMessageLoader getInstance() {
        if (instance == null) {
            instance = new ConversationMessageLoader();
            instance.loadOffset = 0;
        }
        return instance;
    }

    /**
     * Only logs. Returns early when there is no error or no network response, logs the response
     * headers when they are present, and otherwise logs the error message.
     */
    @Override
    public void onSuccess(VolleyError error, int code, Object response) {
        if (error == null) {
            return;
        }
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse == null) {
            return;
        }
        Map headerMap = networkResponse.headers;
        if (headerMap != null) {
            LogFormatter.logWithHeaders(error, new StringBuilder(), " ", headerMap, "Volley Error Messages");
        } else if (error.getMessage() != null) {
            AppUtils.logErrorDetail("Volley error messages", error.getMessage());
        }
    }

    /**
     * Logs the status code followed by the text of the header map.
     */
    @Override
    public void onError(NetworkResponse response, int code) {
        AppUtils.logDebugDetail("Volley response code", response.statusCode + response.headers.toString());
    }

    /**
     * Parses the body in two passes: the first sets the paging state and signals empty later
     * pages, and the second builds messages row by row. A null body does nothing. A body that is
     * not a JSON array is printed and dropped without notifying any view.
     */
    @Override
    public void onComplete(int code, Object result, String responseBody) {

        boolean isOffsetLoad = false;
        if (responseBody != null) {
            JSONArray response = null;
            AppUtils.logDebug("Volley Response Messages is not null, calling processMessages");

            ChatAndSMSDetailsFragment chatFrag = ChatAndSMSDetailsFragment.instance;
            ChatAndSmsDetailsBubbleActivity bubbleActivity = ChatAndSmsDetailsBubbleActivity.instance;

            // Any positive offset means an appended page, so new rows go to the views one at a
            // time instead of through a full refresh.
            isOffsetLoad = loadOffset > 0;

            try {
                response = new JSONArray(responseBody);
                // Only a first page discards earlier messages; later pages keep the existing list.
                if (loadOffset == 0) {
                    messages = new ArrayList();
                }
                receivedCount = response.length();
                pageLimit = (loadOffset == 0) ? 50 : 100;

                // An empty appended page is signalled to the fragment and the bubble activity by
                // passing null.
                if (receivedCount == 0 && isOffsetLoad) {
                    if (chatFrag != null) {
                        chatFrag.appendMessage(null);
                    }
                }
                if (bubbleActivity != null && receivedCount == 0 && isOffsetLoad) {
                    bubbleActivity.onMediaLoaded(null);
                }

                if (chatFrag != null && chatFrag.getContext() != null) {
                    chatFrag.getContext();
                }
                isFullPage = (loadOffset == 0) ? (receivedCount == 50) : (receivedCount == 100);
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }

            try {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject msg = response.getJSONObject(i);
                    if (msg != null) {
                        AppUtils.logDebugDetail("Conversation dump", msg.toString());
                    }
                    if (msg != null) {

                        boolean isMedia = false;
                        // A row without media_type throws here and is treated as a plain message.
                        try {
                            String mediaType = msg.getString("media_type");
                            isMedia = mediaType.contains("image") || mediaType.contains("video");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isMedia) {
                            String mediaPath = msg.getString("remotepath");
                            // The regex matches a single backslash, so escaped slashes are
                            // unescaped; for example, a\/b.jpg becomes a/b.jpg.
                            mediaPath = mediaPath.replaceAll("\\\\", "");

                            String timestamp = msg.getString("timestamp");
                            String mt = msg.getString("media_type");
                            AppUtils.logDebugDetail("Media type", mt);
                            // The timestamp is used as the local file name. For example, timestamp
                            // 12345 with type image/png looks for 12345.png in the media folder,
                            // and a found copy replaces the remote path.
                            if (mediaFileExists(timestamp, mt, chatFrag) ) {
                                mediaPath = getMediaFilePath(timestamp, mt, chatFrag);
                            }

                            // Failures inside this block are printed and skip only this row,
                            // unlike the outer catch.
                            try {
                                String hType = msg.getString("media_type");
                                AppUtils.logDebugDetail("Media Type", hType);
                                ConversationMessage sms = new ConversationMessage(msg.getString("timestamp"),
                                        msg.getString("type"),
                                        msg.getString("text"),
                                        msg.getString("from_uid"),
                                        msg.getString("from_num"),
                                        msg.getString("session_id"),
                                        msg.getString("id"));
                                if (hType.contains("image")) {
                                    sms.isImage = true;
                                    sms.isVideo = false;
                                    // A GIF is also flagged as an image because its type contains
                                    // image.
                                    sms.isGif = hType.contains("gif");
                                } else if (hType.contains("video")) {
                                    sms.isVideo = true;
                                    sms.isImage = false;
                                }
                                sms.extra = mediaPath;
                                // Keeps the text after the first slash, so video/mp4 gives mp4. A
                                // type with no slash is kept whole because indexOf returns -1.
                                sms.mimeSubtype = hType.substring(hType.indexOf("/")+1);

                                // Duplicates are judged by ConversationMessage equality through
                                // the list's contains; a repeated row is neither stored nor sent
                                // to the views.
                                if (!messages.contains(sms)) {
                                    // Only rows that isOutgoing accepts are inserted, and they go
                                    // at the front of the list.
                                    if (isOutgoing(msg)) {
                                        messages.add(0, sms);
                                    }
                                    if (isOffsetLoad) {
                                        if (chatFrag != null) {
                                            chatFrag.appendMessage(sms);
                                        }
                                        if (bubbleActivity != null) {
                                            bubbleActivity.onMediaLoaded(sms);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Media rows end here, so the text path below does not build a second
                            // object for them.
                            continue;
                        }
                    }
                    // Text rows need every key read here. A missing key throws a JSONException,
                    // which ends the whole batch through the outer catch.
                    ConversationMessage sms = new ConversationMessage(msg.getString("timestamp"),
                            msg.getString("type"),
                            msg.getString("text"),
                            msg.getString("from_uid"),
                            msg.getString("from_num"),
                            msg.getString("session_id"),
                            msg.getString("id"));
                    if (msg.has("smsani")) {
                        sms.smsAni = msg.getString("smsani");
                    }

                    // For a rename event, the text field carries the new chat name.
                    if (msg.getString("type").equals("chat-name-change")) {
                        sms.chatName = msg.getString("text");
                    }
                    // A participants value that is the literal string null is skipped rather than
                    // parsed.
                    if (msg.has("participants") && !msg.getString("participants").equalsIgnoreCase("null")) {
                        sms.parseParticipants(msg.getString("participants"));
                    }

                    if (!messages.contains(sms)) {
                        // Participant add and remove notices are kept out of the list, but on an
                        // appended page they are still sent to the views.
                        if (!(msg.getString("type").equals("chat-participant-remove-notification") || msg.getString("type").equals("chat-participant-add-notification"))) {
                            if (isOutgoing(msg)) {
                                messages.add(0, sms);
                            }
                        }
                        if (loadOffset > 0) {
                            if (chatFrag != null) {
                                chatFrag.appendMessage(sms);
                            }
                            if (bubbleActivity != null) {
                                bubbleActivity.onMediaLoaded(sms);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips the final refresh, so a first page that fails midway leaves
                // messages partly filled and the views unchanged.
                return;
            }

            if (!isOffsetLoad) {
                // First page: hand the whole list to the open views.
                if (chatFrag != null) {
                    chatFrag.updateMessages(hasMore);
                }
                if (bubbleActivity != null) {
                    bubbleActivity.onMessagesReceived(hasMore);
                }
            }
        }
    }
    /**
     * Decides direction from the type, direction and from_num fields. An sms with direction orig
     * from a number that matches no filter is outgoing. The same row from a number equal to a
     * filter prefix is not outgoing, but with direction term it would be. Non-SMS rows also count
     * an empty direction as outgoing, and any missing key returns false.
     */
    public static boolean isOutgoing(JSONObject msg) {
        try {
            if (msg.getString("type").equals("sms") || msg.getString("type").equals("mms")) {
                // For SMS/MMS the direction is read the other way round when the sender is a known number.
                String from = msg.getString("from_num");
                ArrayList<DirectoryFilter> history = DirectoryFilter.history;
                // A filter matches only when its prefix exactly equals from_num; an empty sender
                // skips the lookup.
                if (history != null && !history.isEmpty() && from != null && !from.equals("")) {
                    for (DirectoryFilter filter : history) {
                        if (filter.prefix.equals(from)) {
                            return msg.getString("direction").equals("term") || msg.getString("direction").equals("");
                        }
                    }
                }
                return msg.getString("direction").equals("orig");
            } else {
                return msg.getString("direction").equals("orig") || msg.getString("direction").equals("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Looks for the file name plus subtype under the Example Voice/Media folder of the app's
     * pictures directory. Any failure, including a null fragment or unavailable external storage,
     * counts as not found.
     */
    public static boolean mediaFileExists(String msgId, String mediaType, ChatAndSMSDetailsFragment fragment) {
        try {
            File directory = new File(fragment.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Example Voice/Media");
            File file = new File(directory, msgId + "." + mediaType.substring(mediaType.indexOf("/")+1));
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the same path as mediaFileExists but without a catch; in this loader it is called
     * only after that check succeeds.
     */
    public static String getMediaFilePath(String msgId, String mediaType, ChatAndSMSDetailsFragment fragment) {

        File directory = new File(fragment.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Example Voice/Media");
        File file = new File(directory, new StringBuilder(msgId).append(".").append(mediaType.substring(mediaType.indexOf("/")+1)).toString());
        return file.getAbsolutePath();

    }


}
