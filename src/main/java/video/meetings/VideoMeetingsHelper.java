/*
 * Connects meeting server responses and the local Room meeting table to the screens, exposing each
 * result as a LiveData. Requests go out through VolleyUtility with this object as every callback,
 * tagged with an integer request type. onComplete switches on that type to parse the JSON body,
 * saves each meeting through a DatabaseTask on the database executor and publishes lists, while
 * onSuccess receives the VolleyError of a failed request and posts failure values. The constructor
 * creates the shared Room database once and seeds upcomingMeetings from the stored rows. Chat
 * paging state lives in static fields and in chatOffset and privateChatOffset, which onComplete
 * reads to tell a first page from a later one.
 */
package video.meetings;

import formatting.LogFormatter;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.background.BackgroundTask;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import app.meeting.setup.VideoMeetingChatFragment;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.persistence.VideoDatabase;


import meeting.Attendee;
import meeting.ContactRecord;
import meeting.IndexFlag;
import meeting.VideoMeeting;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoMeetingsHelper implements ResultCallback, SuccessListener, ErrorListener {
    public static VideoMeetingsHelper instance;
    /**
     * Paging results of the last main, host and private chat responses: the page size received,
     * whether it came back full, and the limit that page was requested with. Only onComplete
     * writes them, and they are shared by every instance.
     */
    public static boolean lastChatPageFull;
    public static boolean lastHostPageFull;
    public static boolean lastPrivatePageFull;
    public static int lastChatPageSize;
    public static int lastHostPageSize;
    public static int chatRequestLimit;
    public static int hostRequestLimit;
    public static int privateRequestLimit;
    /**
     * DatabaseTask reads its target as the RoomDatabase, its state as the insert adapter and its
     * callback as the delete adapter.
     */
    public final WebSocketWriter meetingDao;
    /**
     * upcomingMeetings carries the combined list: stored rows at startup, then every meeting from
     * the network. upcomingMeetingsData holds only the meetings that are not ongoing, and it is
     * also the marker that a network page has arrived.
     */
    public final MutableLiveData upcomingMeetings;
    public final MutableLiveData upcomingMeetingsData;
    /**
     * Meetings that VideoMeeting.isOngoing reports true for, each kept once.
     */
    public final MutableLiveData recurringMeetings;
    public final MutableLiveData meetingDetails;
    /**
     * Each is set to "true" when its request succeeds. onSuccess sets the schedule and delete
     * results to "false"; updateResult starts empty and this class never sets it to "false".
     */
    public final MutableLiveData scheduleUpdateResult;
    public final MutableLiveData updateResult;
    public final MutableLiveData deleteResult;
    public final MutableLiveData attendees;
    public final MutableLiveData selectedMeeting;
    public final MutableLiveData pastMeetings;
    public final MutableLiveData chatMessages;
    public final MutableLiveData hostChatMessages;
    public final MutableLiveData privateChatMessagesData;

    public final Context context;
    /**
     * In this class it is only read, for the log line in case 5.
     */
    public int refreshCount;
    /**
     * This class only sets it to true. When it is false, case 1 appends the new page to the lists
     * already shown.
     */
    public boolean firstLoad;
    /**
     * Private messages keyed by the remote user name, which is taken from the conversation's
     * remote field before any '@'. The whole map is published through privateChatMessagesData.
     */
    public final HashMap privateChatMessages;
    /**
     * Start offset of the current main chat request. Offset 0 means a first page of 50; any other
     * offset means a page of 100.
     */
    public int chatOffset;
    public int privateChatOffset;

    public VideoMeetingsHelper(Application application) {
        this.refreshCount = 0;
        this.firstLoad = true;
        this.privateChatMessages = new HashMap();
        this.chatOffset = 0;
        this.privateChatOffset = 0;
        this.context = application.getApplicationContext();
        this.upcomingMeetings = new MutableLiveData();
        this.pastMeetings = new MutableLiveData();
        this.upcomingMeetingsData = new MutableLiveData();
        this.recurringMeetings = new MutableLiveData();
        this.meetingDetails = new MutableLiveData();
        this.scheduleUpdateResult = new MutableLiveData();
        this.updateResult = new MutableLiveData("");
        this.deleteResult = new MutableLiveData("false");
        this.attendees = new MutableLiveData();
        this.selectedMeeting = new MutableLiveData();
        // Double-checked creation of the shared database. The second null check inside the lock
        // stops two threads from each building one.
        if (VideoDatabase.instance == null) {
            synchronized (VideoDatabase.class) {
                if (VideoDatabase.instance == null) {
                    RoomDatabase.Builder<VideoDatabase> databaseBuilder = Room.databaseBuilder(application.getApplicationContext(), VideoDatabase.class, "video_database");
                    // Room drops and recreates the tables when the schema version changes without
                    // a migration, so stored meetings can be lost on upgrade.
                    databaseBuilder.fallbackToDestructiveMigration();
                    VideoDatabase.instance = databaseBuilder.build();
                }
            }
        }
        this.meetingDao = VideoDatabase.instance.meetingDao();
        // A query with zero bind arguments that reads every stored meeting row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM video_meeting_table", 0);
        // Fills upcomingMeetings once with the current table rows, unless a network page already
        // came in; later network pages replace this value in onComplete.
        final BackgroundTask storedMeetingsTask = new BackgroundTask(meetingDao, 9, query);
        // The read runs on the database executor, so the result is published with postValue. Any
        // failure is only printed, and upcomingMeetings then stays empty until a network page
        // arrives.
        VideoDatabase.executor.execute(() -> {
            try {
                List stored = (List) storedMeetingsTask.call();
                if (this.upcomingMeetingsData.getValue() == null) {
                    this.upcomingMeetings.postValue(stored);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        this.chatMessages = new MutableLiveData();
        this.hostChatMessages = new MutableLiveData();
        this.privateChatMessagesData = new MutableLiveData();
    }

    /**
     * Joins each attendee's toString with commas inside brackets, and drops the trailing comma
     * only when at least one attendee was appended. Example: attendees A and B give "[A,B]", an
     * empty list gives "[]", and null gives an empty string, not "[]".
     */
    public static String toJsonString(List list) {
        if (list != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (Attendee attendee : (List<Attendee>) list) {
                sb.append(attendee.toString());
                sb.append(",");
            }
            if (!list.isEmpty()) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("]");
            return sb.toString();
        }
        return "";
    }

    /**
     * Returns true only for the two participant add and remove notification types. A missing
     * "type" key makes getString throw; the exception is caught and reported as false, so such a
     * message is treated as an ordinary one.
     */
    public static boolean isParticipantNotification(JSONObject jsonObject) {
        try {
            if (!jsonObject.getString("type").equals("chat-participant-remove-notification")) {
                if (!jsonObject.getString("type").equals("chat-participant-add-notification")) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requests one page of a private session's messages, oldest first, and stores i as
     * privateChatOffset, which case 9 reads back when the response arrives. The response reaches
     * onComplete as request type 9, and case 9 casts its object argument to the remote user name.
     */
    public final void fetchPrivateChatMessages(int i, String sessionId, String remote) {
        this.privateChatOffset = i;
        HashMap params = com.microsoft.graph.models.a_2.l("object", "message", "action", "read");
        params.put("format", "json");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getSubscriberUser());
        params.put("session_id", sessionId);
        params.put("order", "timestamp asc");
        // Example: offset 0 gives limit 50 and start 0, while offset 50 gives limit 100 and start
        // 50.
        params.put("limit", Integer.toString(this.privateChatOffset == 0 ? 50 : 100));
        params.put("start", Integer.toString(this.privateChatOffset));
        AppUtils.logDebugDetail("VideoMeetingsHelper", "Private chat messages params: " + params);
        // privateChatOffset is one field shared by all sessions, so case 9 sees the offset of the
        // most recent call.
        VolleyUtility.sendRequestWithRetry(this.context, UserSession.instance.apiBaseUrl, params, this, this, this, 9, remote);
    }

    /**
     * Handles a successful response by request type i. A null body is ignored, each case parses
     * the body itself and prints and swallows parse errors, and types outside 0 to 11 do nothing.
     * Most cases use setValue, which LiveData only allows on the main thread.
     */
    @Override
    public final void onComplete(int i, Object obj, String body) {
        if (body == null) {
            return;
        }
        ArrayList<VideoMeeting> arrayList;
        switch (i) {
            // Meeting details: the body is one JSON object turned into a ContactRecord. A parse
            // failure leaves meetingDetails unchanged.
            case 0:
                AppUtils.logDebugDetail("Meetings volley response", body);
                try {
                    ContactRecord contact = ContactRecord.fromJson(new JSONObject(body));
                    this.meetingDetails.setValue(contact);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            // Upcoming meetings page: each meeting is saved with its own DatabaseTask and sorted
            // into the upcoming or the ongoing list.
            case 1:
                try {
                    JSONArray meetingsArray = new JSONArray(body);
                    AppUtils.logDebugDetail("VideoMeetingsHelper", "processUpcomingVideoMeetings: Num video meetings from the response: " + meetingsArray.length());
                    ArrayList<VideoMeeting> upcomingList = new ArrayList<>();
                    ArrayList<VideoMeeting> allMeetings = new ArrayList<>();
                    ArrayList<VideoMeeting> recurringList = new ArrayList<>();
                    // After the first load the new page is appended to what is already shown.
                    if (!this.firstLoad && this.upcomingMeetingsData.getValue() != null) {
                        upcomingList.addAll((Collection) this.upcomingMeetingsData.getValue());
                        allMeetings.addAll((Collection) this.upcomingMeetingsData.getValue());
                    }
                    if (!this.firstLoad && this.recurringMeetings.getValue() != null) {
                        recurringList.addAll((Collection) this.recurringMeetings.getValue());
                        allMeetings.addAll((Collection) this.recurringMeetings.getValue());
                    }
                    // Example: on first load, a page with one ongoing meeting and two others gives
                    // upcomingList 2, recurringList 1 and allMeetings 3. Only recurringList skips
                    // meetings it already contains, so upcomingList and allMeetings can hold
                    // repeats when pages overlap.
                    for (int index = 0; index < meetingsArray.length(); index++) {
                        VideoMeeting videoMeeting = VideoMeeting.fromJson(meetingsArray.getJSONObject(index));
                        // The insert runs asynchronously, so the LiveData below can be set before
                        // the rows are written.
                        VideoDatabase.executor.execute(new DatabaseTask(this, videoMeeting, 0));
                        allMeetings.add(videoMeeting);
                        if (!VideoMeeting.isOngoing(videoMeeting)) {
                            upcomingList.add(videoMeeting);
                        } else if (!recurringList.contains(videoMeeting)) {
                            recurringList.add(videoMeeting);
                        }
                    }
                    this.upcomingMeetingsData.setValue(upcomingList);
                    this.recurringMeetings.setValue(recurringList);
                    // upcomingMeetings is set with postValue while the others use setValue; the combined list
                    // holds both kinds, including any earlier entries.
                    this.upcomingMeetings.postValue(allMeetings);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // The body is only logged, so any non-null body counts as success.
            case 2:
                AppUtils.logDebugDetail("SMA-1728", "updateScheduleMeeting: response: " + body);
                this.scheduleUpdateResult.setValue("true");
                return;
            case 3:
                AppUtils.logDebugDetail("VideoMeetingsHelper", "meetingDeleted: response: " + body);
                this.deleteResult.setValue("true");
                return;
            // Attendees: the body is an array whose first object holds an "attendees" field, and
            // that field is itself a JSON array encoded as a string. After a parse failure, the
            // attendees parsed so far, possibly none, are still published.
            case 4:
                ArrayList<Attendee> attendees = new ArrayList();
                try {
                    JSONArray attendeesArray = new JSONArray(new JSONArray(body).getJSONObject(0).getString("attendees"));
                    if (attendeesArray.length() > 0) {
                        for (int i3 = 0; i3 < attendeesArray.length(); i3++) {
                            attendees.add(Attendee.fromJson(attendeesArray.getJSONObject(i3)));
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                this.attendees.setValue(attendees);
                return;
            // Past meetings: every meeting is saved, but only those isOngoing reports false for
            // are listed, each once by equals.
            case 5:
                AppUtils.logDebugDetail("VideoMeetingsHelper", "processPastVideoMeetings response: " + body);
                int i4 = 0;
                try {
                    JSONArray pastArray = new JSONArray(body);
                    AppUtils.logDebugDetail("Num video meetings", "" + pastArray.length());
                    arrayList = new ArrayList();
                    while (i4 < pastArray.length()) {
                        VideoMeeting pastMeeting = VideoMeeting.fromJson(pastArray.getJSONObject(i4));
                        VideoDatabase.executor.execute(new DatabaseTask(this, pastMeeting, 0));
                        if (!(VideoMeeting.isOngoing(pastMeeting)) && !arrayList.contains(pastMeeting)) {
                            arrayList.add(pastMeeting);
                        }
                        i4++;
                    }
                    AppUtils.logDebugDetail("VideoMeetingsHelper", "processUpcomingVideoMeetings: Number of meetings added to the live data: " + arrayList.size() + " Times refreshed: " + this.refreshCount);
                    this.pastMeetings.setValue(arrayList);
                    return;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    return;
                }
            // Main chat page: chatOffset sets the expected page size, 50 for the first page and
            // 100 after it. A page of exactly that size sets lastChatPageFull. Example: offset 0
            // with 50 messages gives true; offset 100 with 37 messages gives false.
            case 6:
                int chatRequestOffset = this.chatOffset;
                ArrayList<ConversationMessage> conversationMessages = new ArrayList<ConversationMessage>();
                JSONArray chatArray = null;
                try {
                     { AppUtils.logDebugDetail("VideoMeetingsHelper", "All video chat messages: " + body); chatArray = new JSONArray(body); };
                    lastChatPageSize = chatArray.length();
                    chatRequestLimit = chatRequestOffset == 0 ? 50 : 100;
                    // An empty later page is passed to the open chat fragment as
                    // showLoadedMessage(null).
                    if (VideoMeetingChatFragment.instance != null && lastChatPageSize == 0 && (chatRequestOffset > 0)) {
                        VideoMeetingChatFragment.instance.showLoadedMessage(null);
                    }
                    boolean full = chatRequestOffset == 0 ? lastChatPageSize == 50 : lastChatPageSize == 100 ? true : false;
                    lastChatPageFull = full;
                    for (int index = 0; index < chatArray.length(); index++) {
                        JSONObject chatMessage = chatArray.getJSONObject(index);
                        // Participant add and remove notices are dropped, and only messages that
                        // ConversationMessageLoader.isOutgoing accepts are kept.
                        if (!(VideoMeetingsHelper.isParticipantNotification(chatMessage))) {
                            boolean outgoing = ConversationMessageLoader.isOutgoing(chatMessage);
                            if (outgoing) {
                                conversationMessages.add(ConversationMessage.fromJson(this.context, chatMessage));
                                // On later pages each kept message is also handed to the fragment
                                // one at a time and parsed a second time for it. A first page
                                // reaches the screen only through chatMessages and refreshCounts.
                                if (chatRequestOffset > 0 && VideoMeetingChatFragment.instance != null) {
                                    VideoMeetingChatFragment.instance.showLoadedMessage(ConversationMessage.fromJson(this.context, chatMessage));
                                }
                            }
                        }
                    }
                    if (chatRequestOffset == 0 && VideoMeetingChatFragment.instance != null) {
                        VideoMeetingChatFragment.instance.refreshCounts();
                    }
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
                // The list is published even after a parse error, so observers get an empty or
                // partial list instead of nothing.
                this.chatMessages.setValue(conversationMessages);
                return;
            // Host chat: a fixed page size of 50 and no offset, with counts refreshed after every
            // page whenever the fragment is open.
            case 7:
                AppUtils.logDebugDetail("VideoMeetingsHelper", "host chat messages: " + body);
                ArrayList<ConversationMessage> hostMessages = new ArrayList<ConversationMessage>();
                JSONArray hostArray = null;
                try {
                     { hostArray = new JSONArray(body); };
                    lastHostPageSize = hostArray.length();
                    hostRequestLimit = 50;
                    int messageCount = VideoMeetingChatFragment.mainMessageCount;
                    boolean hostFull = lastHostPageSize == 50 ? true : false;
                    lastHostPageFull = hostFull;
                    for (int index = 0; index < hostArray.length(); index++) {
                        JSONObject hostMessage = hostArray.getJSONObject(index);
                        if (!(VideoMeetingsHelper.isParticipantNotification(hostMessage))) {
                            boolean hostOutgoing = ConversationMessageLoader.isOutgoing(hostMessage);
                            if (hostOutgoing) {
                                hostMessages.add(ConversationMessage.fromJson(this.context, hostMessage));
                            }
                        }
                    }
                    if (VideoMeetingChatFragment.instance != null) {
                        VideoMeetingChatFragment.instance.refreshCounts();
                    }
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
                this.hostChatMessages.setValue(hostMessages);
                return;
            // Private conversation list: obj is the IndexFlag whose index becomes the offset of
            // each follow-up request. Each conversation whose session_id contains "private" has
            // its messages fetched, so one response can start several type 9 requests.
            case 8:
                IndexFlag indexFlag = (IndexFlag) obj;
                try {
                    AppUtils.logDebugDetail("VideoMeetingsHelper", "Private chat conversations: " + body);
                    JSONArray conversations = new JSONArray(body);
                    for (int index = 0; index < conversations.length(); index++) {
                        JSONObject conversation = conversations.getJSONObject(index);
                        String sessionId = conversation.getString("session_id");
                        String remote = conversation.getString("remote");
                        // Example: a remote of "user@host" becomes "user", the key used in
                        // privateChatMessages.
                        if (remote.contains("@")) {
                            remote = remote.substring(0, remote.indexOf("@"));
                        }
                        if (sessionId.contains("private")) {
                            boolean flag = indexFlag.flag;
                            fetchPrivateChatMessages(indexFlag.index, sessionId, remote);
                        }
                    }
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
                return;
            // Private chat page: the same paging rules as case 6, but using privateChatOffset, and
            // the result is stored under the remote user name so each conversation keeps its own
            // list.
            case 9:
                AppUtils.logDebugDetail("VideoMeetingsHelper", "Get private chat messages: " + body);
                String remoteUser = (String) obj;
                int privateRequestOffset = this.privateChatOffset;
                ArrayList<ConversationMessage> privateMessages = new ArrayList<ConversationMessage>();
                JSONArray privateArray = null;
                try {
                     { privateArray = new JSONArray(body); };
                    int length = privateArray.length();
                    privateRequestLimit = privateRequestOffset == 0 ? 50 : 100;
                    lastPrivatePageFull = length == privateRequestLimit;
                    if (VideoMeetingChatFragment.instance != null) { if (length == 0) { if (privateRequestOffset > 0) VideoMeetingChatFragment.instance.showLoadedMessage(null); } }
                    for (int index = 0; index < privateArray.length(); index++) {
                        JSONObject privateMessage = privateArray.getJSONObject(index);
                        if (!(VideoMeetingsHelper.isParticipantNotification(privateMessage))) {
                            boolean privateOutgoing = ConversationMessageLoader.isOutgoing(privateMessage);
                            if (privateOutgoing) {
                                privateMessages.add(ConversationMessage.fromJson(this.context, privateMessage));
                                if (privateRequestOffset > 0 && VideoMeetingChatFragment.instance != null) {
                                    VideoMeetingChatFragment.instance.showLoadedMessage(ConversationMessage.fromJson(this.context, privateMessage));
                                }
                            }
                        }
                    }
                    if (privateRequestOffset == 0 && VideoMeetingChatFragment.instance != null) {
                        VideoMeetingChatFragment.instance.refreshCounts();
                    }
                } catch (Exception e12) {
                    e12.printStackTrace();
                }
                // Putting the list replaces that user's earlier page instead of adding to it; the
                // whole map is then set again as the LiveData value.
                this.privateChatMessages.put(remoteUser, privateMessages);
                this.privateChatMessagesData.setValue(this.privateChatMessages);
                return;
            case 10:
                AppUtils.logDebugDetail("VideoMeetingsHelper", "Update meeting: " + body);
                this.updateResult.setValue("true");
                return;
            // Meeting information: each array element is set in turn, so the last one remains as
            // the value of selectedMeeting.
            case 11:
                AppUtils.logDebugDetail("VideoMeetingsHelper", "processMeetingInformation: response: " + body);
                try {
                    JSONArray infoArray = new JSONArray(body);
                    for (int index = 0; index < infoArray.length(); index++) {
                        VideoMeeting infoMeeting = VideoMeeting.fromJson(infoArray.getJSONObject(index));
                        this.selectedMeeting.setValue(infoMeeting);
                    }
                } catch (Exception e14) {
                    e14.printStackTrace();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only logs the status code and headers and changes no LiveData. response is read directly, so
     * it must not be null.
     */
    @Override
    public final void onError(NetworkResponse response, int i) {
        AppUtils.logDebugDetail("VideoMeetingsHelper", "Volley response VideoMeetings" + response.statusCode + response.headers.toString());
    }

    /**
     * Handles a failed request of type i: it updates that type's LiveData first, then logs what
     * the error holds.
     */
    @Override
    public final void onSuccess(VolleyError volleyError, int i, Object extra) {
        AppUtils.logDebugDetail("NetworkError", "processVolleyFailure: VideoMeetings error");
        switch (i) {
            // Setting the current value again notifies observers once more with the unchanged
            // list.
            case 1:
                this.upcomingMeetingsData.setValue(this.upcomingMeetingsData.getValue());
                break;
            // These use postValue instead of setValue, so the "false" reaches observers on a later
            // main-thread pass.
            case 2:
                this.scheduleUpdateResult.postValue("false");
                break;
            case 3:
                this.deleteResult.postValue("false");
                break;
            case 5:
                this.pastMeetings.setValue(this.pastMeetings.getValue());
                break;
            default:
                break;
        }
        // An error with no network response is reflected only in the LiveData update above.
        if (volleyError == null || volleyError.networkResponse == null) return;

        Map map = volleyError.networkResponse.headers;
        // When headers are present they are logged with the error. Otherwise only the message is
        // logged, and nothing is logged if the message is also null.
        if (map != null) {
            LogFormatter.logWithHeaders(volleyError, new StringBuilder("Volley Error VideoMeetings "), " ", map, "VideoMeetingsHelper");
        } else if (volleyError.getMessage() != null) {
            AppUtils.logErrorDetail("VideoMeetingsHelper", "Volley error VideoMeetings " + volleyError.getMessage());
        }
    }
}
