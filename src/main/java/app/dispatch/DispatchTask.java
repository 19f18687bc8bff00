/*
 * Routes one unit of work to a handler chosen by the integer kind, casting sink and payload to
 * whatever type that handler expects. Kinds 0 to 7 pass polling and WebSocket transport events
 * (headers, data, errors and decoded packets) into the transport's emit and onError. Kinds 8, 13
 * to 15 and 21 re-post this task, wrapped in an EventDispatchTask, onto the event thread or the UI
 * thread, and kind 9 drains a TaskQueue in batches. The socket-listener kinds handle chat
 * messages, callers waiting, blocked ids and presence, while kinds 19, 20 and 22 place API calls
 * or tear calls down when the network is lost. Any other kind, including the 25 set by the
 * StatusFragment constructor, redraws the call-quality icon and reschedules itself once a second.
 */
package app.dispatch;

import androidx.core.app.NotificationManagerCompat;

import app.util.CallIdMapper;

import io.socket.client.SocketIOException;

import okio.ByteString;

import app.activity.listeners.CallManager;
import app.activity.listeners.SocketEventListener;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.CallNotificationUtility;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import app.callhistory.Contact;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import app.call.listeners.CallEventDispatcher;
import app.callcenter.model.ContactRecord;
import app.events.EventDispatchTask;
import io.socket.engineio.client.EngineIOException;
import app.viewmodel.DialogStateViewModel;
import viewmodel.AltMessagingViewModel;

import app.events.Transport;

import io.socket.thread.EventThread;

import io.socket.engineio.parser.Parser;

import app.calllog.CallHistoryFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

import android.support.v4.media.e_2;

import app.ui4.MultiReceiver;
import callservice.ServiceManager;

import j1.CallerWaitingHolder;

import v6.TaskQueue;

import app.api.ApiClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.fragments.StatusFragment;

import app.logging.AppUtils;

/**
 * Runnable that dispatches on {@code kind} to handle socket, transport,
 * call and UI events for the given sink and payload.
 */
public final class DispatchTask implements Runnable {

    /**
     * Target object for the selected case; each case casts it to its own type, so a sink that
     * doesn't match the kind fails with ClassCastException inside run.
     */
    public final Object sink;
    /**
     * Selects the switch case in run; values outside 0 to 24 fall through to the default
     * call-quality handler.
     */
    public final int    kind;
    /**
     * Left non-final because case 9 replaces it with the next queued Runnable before running
     * again.
     */
    public Object       payload;

    /**
     * The caller must pair kind with a sink and payload of the types that case casts to; nothing
     * is checked here.
     */
    public DispatchTask(Object sink, int kind, Object payload) {
        this.sink    = sink;
        this.kind    = kind;
        this.payload = payload;
    }

    
    /**
     * Kind 25 has no case of its own, so it reaches the default branch in run, which polls call
     * quality for this fragment.
     */
    public DispatchTask(StatusFragment fragment) {
        this.kind = 25;
        this.sink    = fragment;
        // The current call is read once, here; every later tick of the default branch keeps using
        // this same Call object, and it may be null when no call is active.
        this.payload = CallManager.getInstance().core.getCurrentCall();
    }

    
    /**
     * Handles one newMessage socket event: it skips ids already seen, rebuilds the
     * conversation-list entry, then forwards the message to the loader and detail screen. Any JSON
     * error, including a null first argument, ends in the outer catch and skips the remaining
     * steps.
     */
    private void handleNewMessage() {
        JSONObject json;
        String  messageId;

        Object     self = sink;
        // When chat is disabled the method returns here, before the id is recorded, so the same
        // message can be processed later if chat is turned back on.
        if (!UserSession.isChatEnabled(((SocketEventListener) self).activity)) {
            AppUtils.logDebugDetail("Firebase", "User chat disabled, skipping notification");
            return;
        }
        AppUtils.logDebugDetail("LinphoneActivity", "socket newMessage");
        // The socket passes its arguments as an Object array, and the message object is the first
        // element.
        json = (JSONObject) ((Object[]) payload)[0];
        if (json != null) {
            AppUtils.logDebugDetail("Socket newMessage", json.toString());
        }

        try {
            messageId = json.getString("id");
            // The map is shared with MyFirebaseMessagingService, so a message that arrives through
            // both push and socket is only processed once. The id is stored before any parsing, so
            // a message that throws later is still counted as processed.
            if (!MyFirebaseMessagingService.processedMessageIds.containsKey(messageId)) {
                AppUtils.logDebugDetail("Firebase", "MessageMap does not contain this ID. continuing.");
                MyFirebaseMessagingService.processedMessageIds.put(messageId, Boolean.TRUE);
                String tag;
                // If the subscriber sent the message, the conversation key is the recipient
                // (term_uid); otherwise it is the sender. An empty result falls back to from_num.
                if (json.getString("from_uid").equals(UserSession.getSubscriberUser() + "@" + UserSession.getDomain())) {
                    tag = json.getString("term_uid");
                } else {
                    tag = json.getString("from_uid");
                }
                if ("".equals(tag)) {
                    tag = json.getString("from_num");
                }
                ArrayList smsDests, smsDestsTmp = new ArrayList();
                String participants = "";
                String smsParts = "";
                // The literal string "null" is treated like an absent field, so the participant
                // list stays empty.
                if (json.has("participants") && !json.getString("participants").equalsIgnoreCase("null")) {
                    participants = json.getString("participants");
                    // Strips backslashes, then one leading and one trailing quote, then all square
                    // brackets. For example "[100,200]" with its surrounding quotes becomes
                    // 100,200, which the tokenizer below splits into "100" and "200".
                    smsParts = participants.replaceAll("\\\\", "");
                    smsParts = smsParts.replaceAll("^\"|\"$", "");
                    smsParts = smsParts.replaceAll("\\[", "");
                    smsParts = smsParts.replaceAll("\\]", "");
                }
                StringTokenizer st = new StringTokenizer(smsParts, ",");
                while (st.hasMoreTokens()) {
                    String t = st.nextToken();
                    smsDestsTmp.add(t);
                }
                smsDests = smsDestsTmp;
                String remoteNumberSms = "";
                String lastMessageType = "";
                // The remote party shown for the session is the explicit remote field when
                // present, otherwise the conversation key chosen above.
                if (json.has("remote")) {
                    remoteNumberSms = json.getString("remote");
                } else {
                    remoteNumberSms = tag;
                }
                if (json.has("session_type")) {
                    lastMessageType = json.getString("session_type");
                }
                // The empty string passed here and the pending text set below are the only values
                // this handler supplies beyond the JSON fields; smsani and session_type default to
                // empty when missing.
                ConversationSession session = new ConversationSession(json.getString("session_id"), remoteNumberSms, (json.has("smsani")) ? json.getString("smsani") : "", json.getString("timestamp"), json.getString("text"), json.getString("from_uid"), json.getString("status"), "", smsDests, lastMessageType);
                // A non-empty session name also retitles the toolbar, but only while the detail
                // screen is the current fragment.
                if ((json.has("session_name")) && (!json.getString("session_name").equals(""))) {
                    session.pendingText = json.getString("session_name");
                    if (((SocketEventListener) self).activity.currentFragment() instanceof ChatAndSMSDetailsFragment) {
                        ((SocketEventListener) self).activity.toolbar.setTitle(json.getString("session_name"));
                    }
                }

                AppUtils.logDebugDetail("uc-mesg return", json.toString());

                // Messages the subscriber sent stay in whatever read state the constructor gives
                // them; only incoming ones are marked unread.
                if (!json.getString("from_uid").equals(UserSession.getSubscriberUser() + "@" + UserSession.getDomain())) {
                    session.readState = "unread";
                }
                String activeSessionID = LinphoneActivity.activeSessionId;
                // Because && binds tighter than ||, the list is updated for one-to-one messages,
                // or for group messages only when group chat is enabled and the server supports
                // API 41.
                if (participants.equals("") || UserSession.instance.groupChatEnabled && UserSession.supportsApi41()) {
                    // At most one existing entry with the same session id is removed, so the list
                    // never holds the session twice after the insert below.
                    for (int existingSession = 0; existingSession < ConversationSession.sessions.size(); existingSession++) {
                        if (((ConversationSession) ConversationSession.sessions.get(existingSession)).sessionId.equals(session.sessionId)) {
                            ConversationSession.sessions.remove(existingSession);
                            break;
                        }
                    }

                    // Inserting at index 0 keeps the most recently active session first.
                    ConversationSession.sessions.add(0, session);
                    if (ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.viewModel != null) {
                        // A fresh ArrayList is posted so observers of the LiveData receive a new
                        // list instead of the shared static one.
                        ChatAndSMSFragment.instance.viewModel.selection.setValue(new ArrayList<>(ConversationSession.sessions));
                    }
                }
                String uft8Text = "";
                try {
                    uft8Text = new String(json.getString("text").getBytes(), StandardCharsets.US_ASCII);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.logDebugDetail("Decoded utf8", uft8Text);
                if (ConversationMessageLoader.instance != null) {
                    AppUtils.logDebugDetail("Node newMessage", json.toString());
                    ConversationMessage msg = new ConversationMessage(json.getString("timestamp"), json.getString("type"), json.getString("text"), json.getString("from_uid"), json.getString("from_num"), json.getString("session_id"), json.getString("id"));
                    msg.parseParticipants(participants);
                    // For a rename event the message text is the new chat name.
                    if (json.getString("type").equals("chat-name-change")) {
                        msg.chatName = json.getString("text");
                    }
                    // If the removal notice mentions the subscriber and the conversation is open,
                    // the screen is closed with a back press.
                    if (json.getString("type").equals("chat-participant-remove-notification")) {
                        if (((SocketEventListener) self).activity.currentFragment() instanceof ChatAndSMSDetailsFragment) {
                            if (json.getString("text").contains(UserSession.getSubscriberUser())) {
                                ((SocketEventListener) self).activity.onBackPressed();
                            }
                        }
                    }

                    if (json.has("smsani")) {
                        msg.smsAni = json.getString("smsani");
                    }
                    // Media messages are handed to handleMediaMessage and the method returns
                    // early, so they skip onMessageReceived and handleSocketMessage below.
                    if (json.getString("type").equals("chat-media") || json.getString("type").equals("mms")) {
                        String mediaType = json.getString("media_type");
                        if (mediaType.contains("image")) {
                            msg.isImage = true;
                            msg.isVideo = false;
                            msg.isGif = mediaType.contains("gif");
                        } else if (mediaType.contains("video")) {
                            AppUtils.logDebugDetail("Video received from node", json.toString());
                            msg.isVideo = true;
                            msg.isImage = false;
                            msg.isGif = false;
                        }
                        // Takes the part after the slash and maps jpg to jpeg; for example
                        // "image/jpg" gives "jpeg" and "image/gif" gives "gif" with isGif set. A
                        // media type that is neither image nor video keeps the message's default
                        // flags.
                        msg.mimeSubtype = mediaType.substring(mediaType.indexOf("/") + 1).replaceAll("jpg", "jpeg");
                        ((SocketEventListener) self).activity.pendingMessage = msg;
                        LinphoneActivity.handleMediaMessage(((SocketEventListener) self).activity, ((SocketEventListener) self).activity.pendingMessage);
                        // This return skips the shared handleSocketMessage call that every other
                        // path reaches.
                        return;
                    }

                    // The detail screen gets the message whenever it exists; its chat state is
                    // refreshed only when it is the fragment on screen.
                    if (ChatAndSMSDetailsFragment.instance != null) {
                        ChatAndSMSDetailsFragment.instance.onMessageReceived(msg);
                    }
                    if (((SocketEventListener) self).activity.currentFragment() instanceof ChatAndSMSDetailsFragment) {
                        ChatAndSMSDetailsFragment.updateChatState();
                    }
                }
            } else {
                AppUtils.logDebugDetail("Firebase", "MessageMap contains this ID. skipping.");
            }
            // Runs for both new and duplicate ids, so the activity sees every socket message even
            // when the list update was skipped.
            LinphoneActivity.handleSocketMessage(((SocketEventListener) self).activity, json);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Each case ends in return, so exactly one handler runs per invocation.
     */
    @Override
    public void run() {
        Exception ex;
        Logger logger;
        switch (kind) {

            // Forwards the polling transport's response headers, the first event argument, as a
            // responseHeaders event.
            case 0: {
                ((PollingTransport) sink).emit("responseHeaders", ((Object[]) payload)[0]);
                return;
            }

            // The error is taken from the first argument only when it is an Exception; otherwise
            // onError is called with null. Case 3 does the same for poll errors.
            case 1: {
                Object[] args = (Object[]) payload;
                ex = (args.length > 0 && args[0] instanceof Exception)
                        ? (Exception) args[0] : null;
                Transport transport = (PollingTransport) sink;
                logger = PollingTransport.logger;
                transport.onError("xhr post error", ex);
                return;
            }

            // Text and binary payloads go to the matching onData overload; any other argument
            // type, or no argument at all, is dropped without a call.
            case 2: {
                Object[] args = (Object[]) payload;
                Object receiver = args.length > 0 ? args[0] : null;
                if (receiver instanceof String) {
                    ((PollingTransport) sink).onData((String) receiver);
                } else if (receiver instanceof byte[]) {
                    ((PollingTransport) sink).onData((byte[]) receiver);
                }
                return;
            }

            case 3: {
                Object[] args = (Object[]) payload;
                ex = (args.length > 0 && args[0] instanceof Exception)
                        ? (Exception) args[0] : null;
                Transport transport = (PollingTransport) sink;
                logger = PollingTransport.logger;
                transport.onError("xhr poll error", ex);
                return;
            }

            // Emits the headers first and only then opens the transport, so listeners see
            // responseHeaders before open.
            case 4: {
                WebSocketEvents repository = (WebSocketEvents) sink;
                repository.transport.emit("responseHeaders", (Map) payload);
                WebSocketTransport sc = repository.transport;
                // The transport is marked writable and given readyState 2 before the open event,
                // so handlers reacting to open can already send.
                sc.readyState = 2;
                sc.writable = true;
                sc.emit("open");
                return;
            }

            // Decodes a text frame into a packet and emits it to the transport's packet listeners.
            case 5: {
                Transport sc = ((WebSocketEvents) sink).transport;
                Logger logger1 = WebSocketTransport.logger;
                // getClass here only forces a NullPointerException when the transport is null; its
                // result is unused.
                sc.getClass();
                sc.emit("packet", new Object[] { Parser.decodePacket((String) payload) });
                return;
            }

            // Binary frames arrive as an okio ByteString and are copied into a byte array before
            // decoding.
            case 6: {
                Transport sc = ((WebSocketEvents) sink).transport;
                byte[] bytes = ((ByteString) payload).toByteArray();
                Logger logger1 = WebSocketTransport.logger;
                sc.getClass();
                sc.emit("packet", new Object[] { Parser.decodePacket(bytes) });
                return;
            }

            // The payload must be an Exception; any other Throwable fails the cast before onError
            // is reached.
            case 7: {
                Transport sc = ((WebSocketEvents) sink).transport;
                Logger logger1 = WebSocketTransport.logger;
                sc.getClass();
                sc.onError("websocket error", (Exception) (Throwable) payload);
                return;
            }

            // Defers this task to the socket event thread's next tick, wrapped in an
            // EventDispatchTask of kind 3.
            case 8: {
                EventThread.nextTick(new EventDispatchTask(3, this));
                return;
            }

            // Runs the payload task, then keeps pulling tasks from the queue on the same thread
            // until it is empty. A failing task is logged and does not stop the loop.
            case 9: {
                int budget = 0;
                while (true) {
                    try {
                        ((Runnable) payload).run();
                    } catch (Throwable ex2) {
                        CallIdMapper.logFailure("TaskQueue", ex2);
                    }
                    TaskQueue queue = (TaskQueue) sink;
                    // Returning on null ends the drain; the next task offered to the queue needs a
                    // new dispatch.
                    Runnable nextTask = queue.pollTask();
                    if (nextTask == null) {
                        return;
                    }
                    // After 16 tasks the loop checks whether the executor wants to dispatch. If
                    // so, this task is re-dispatched with the 17th task as payload and the thread
                    // is released; otherwise draining goes on. The counter is local, so each
                    // re-dispatched run starts again from zero.
                    payload = nextTask;
                    // Yield to the executor after a batch of tasks
                    if (++budget >= 16) {
                        CoroutineDispatcher exec = queue.executor;
                        if (exec.isDispatchNeeded(EmptyCoroutineContext.INSTANCE)) {
                            exec.dispatch(EmptyCoroutineContext.INSTANCE, this);
                            return;
                        }
                    }
                }
            }

            // Updates the call-center waiting list from one caller object; nothing happens when
            // the activity has no alternate messaging view model.
            case 10: {
                AltMessagingViewModel altVm = ((SocketEventListener) sink).activity.altMessaging;
                if (altVm != null) {
                    JSONObject caller = (JSONObject) payload;
                    CallerWaitingHolder holder = altVm.callerWaiting;
                    holder.getClass();
                    Log.d("CALL_CENTER", "processCallersWaiting: Processing caller: " + caller);
                    if (caller != null) {
                        ContactRecord callerWaiting = null;
                        try {
                            // Every field defaults to an empty string when absent, so a partial
                            // caller object still produces a record.
                            String sesKey = caller.has("session_key") ? caller.getString("session_key") : "";
                            String hostSesKey = caller.has("hostSesKey") ? caller.getString("hostSesKey") : "";
                            String hostname = caller.has("hostname") ? caller.getString("hostname") : "";
                            String queueId = caller.has("queue_name") ? caller.getString("queue_name") : "";
                            String accountId = caller.has("domain") ? caller.getString("domain") : "";
                            String subId = caller.has("by_sub") ? caller.getString("by_sub") : "";
                            String agentName = caller.has("by_uri") ? caller.getString("by_uri") : "";
                            String time = caller.has("time_queued") ? caller.getString("time_queued") : "";
                            String sec = caller.has("queued_second") ? caller.getString("queued_second") : "";
                            // An empty queued_second becomes 0; a non-numeric one throws, is
                            // caught below, and leaves callerWaiting null, so the list is not
                            // changed.
                            int queuedSecond = sec.equals("") ? 0 : Integer.parseInt(sec);
                            String uri = caller.has("from_uri") ? caller.getString("from_uri") : "";
                            String name = caller.has("from_name") ? caller.getString("from_name") : "";
                            String scheme = caller.has("from_scheme") ? caller.getString("from_scheme") : "";
                            String user = caller.has("from_user") ? caller.getString("from_user") : "";
                            String host = caller.has("from_host") ? caller.getString("from_host") : "";
                            String toUri = caller.has("to_uri") ? caller.getString("to_uri") : "";
                            String toName = caller.has("to_name") ? caller.getString("to_name") : "";
                            String toScheme = caller.has("to_scheme") ? caller.getString("to_scheme") : "";
                            String toUser = caller.has("to_user") ? caller.getString("to_user") : "";
                            String toHost = caller.has("to_host") ? caller.getString("to_host") : "";
                            String entryStatus = caller.has("entry_status") ? caller.getString("entry_status") : "";
                            String prioritized = caller.has("prioritized") ? caller.getString("prioritized") : "";
                            String dispatching = caller.has("remove") ? caller.getString("remove") : "";
                            // The record reuses generic ContactRecord fields: entry status goes in
                            // phone and the remove flag in label, and the removal test below reads
                            // those two fields.
                            ContactRecord record = new ContactRecord();
                            record.id = sesKey;
                            record.name = accountId;
                            record.domain = time;
                            record.type = queuedSecond;
                            record.user = name;
                            record.email = user;
                            record.phone = entryStatus;
                            record.status = prioritized;
                            record.label = dispatching;
                            record.timestamp = SystemClock.elapsedRealtime();
                            callerWaiting = record;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null LiveData value starts an empty list; otherwise the stored list is
                        // changed in place and set again to notify observers.
                        ArrayList<ContactRecord> waitingList = ((MutableLiveData) holder.waitingList).getValue() != null
                                ? ((ArrayList<ContactRecord>) ((MutableLiveData) holder.waitingList).getValue()) : new ArrayList<>();
                        // remove and contains rely on ContactRecord's equals, so removal only
                        // matches an entry equal to the freshly built record; an equal caller
                        // already listed is not added twice.
                        if (waitingList != null && callerWaiting != null) {
                            // A caller leaves the list when remove is "yes" or the entry status is
                            // "dispatching", in any letter case.
                            if (callerWaiting.label.equalsIgnoreCase("yes") || callerWaiting.phone.equalsIgnoreCase("dispatching")) {
                                Log.d("CALL_CENTER", "processCallersWaiting: Removing the caller: " + caller);
                                waitingList.remove(callerWaiting);
                            } else if (!waitingList.contains(callerWaiting)) {
                                Log.d("CALL_CENTER", "processCallersWaiting: Adding the caller: " + caller);
                                waitingList.add(callerWaiting);
                            }
                            ((MutableLiveData) holder.waitingList).setValue(waitingList);
                            ((MutableLiveData) holder.waitingCount).setValue(waitingList.size());
                        } else {
                            Log.d("CALL_CENTER", "processCallersWaiting: waiting list is null: " + (waitingList == null) + " or caller waiting is null: " + (callerWaiting == null));
                        }
                    } else {
                        // A null caller object clears the list and resets the count to zero.
                        Log.d("CALL_CENTER", "processCallersWaiting: Response was null");
                        ((MutableLiveData) holder.waitingList).setValue(new ArrayList<>());
                        ((MutableLiveData) holder.waitingCount).setValue(0);
                    }
                }
                return;
            }

            case 11:
            {
                try {
                    // The first argument is expected to be an EngineIOException; its code and
                    // transport name are logged.
                    EngineIOException args = (EngineIOException) ((Object[]) payload)[0];
                    AppUtils.logDebugDetail("LinphoneActivity", "socket Error connecting, error: " + args.code + ", transport: " + args.transport);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // When the error is not an EngineIOException, a second cast is tried; if
                        // that also fails, only the exception from that cast is logged.
                        Throwable err = (SocketIOException) ((Object[]) payload)[0];
                        AppUtils.logDebugDetail("LinphoneActivity", "socket Error connecting, error: " + err.getMessage() + ", toString: " + err);
                    } catch (Exception e2) {
                        AppUtils.logDebugDetail("LinphoneActivity", "socket Error connecting, error: " + e2.getMessage() + ", toString: " + e2);
                    }
                }
                return;
            }

            // newMessage events are handled in handleNewMessage.
            case 12: {
                handleNewMessage();
                return;
            }

            // Cases 13 to 15 hop to the activity's UI thread, wrapping this task in
            // EventDispatchTask kinds 7, 8 and 9.
            case 13: {
                ((SocketEventListener) sink).activity.runOnUiThread(new EventDispatchTask(7, this));
                return;
            }

            case 14: {
                ((SocketEventListener) sink).activity.runOnUiThread(new EventDispatchTask(8, this));
                return;
            }

            case 15: {
                ((SocketEventListener) sink).activity.runOnUiThread(new EventDispatchTask(9, this));
                return;
            }

            // Here the sink is the kind-17 task posted from case 17, so the activity is reached
            // through its sink. The id map from that case becomes the dialog message, with an
            // empty map used if it is null.
            case 16: {
                DialogStateViewModel ds = ((SocketEventListener) ((DispatchTask) sink).sink).activity.dialogState;
                if (ds != null) {
                    Map dialog = (Map) payload;
                    ds.dialogMessage.setValue(dialog != null ? dialog : new HashMap<>());
                }
                return;
            }

            // Replaces the blocked-id set from a JSON array of ids and pushes each id to the
            // activity.
            case 17: {
                try {
                    if (!UserSession.shouldShowContacts(((SocketEventListener) sink).activity)) {
                        AppUtils.logDebugDetail("LinphoneActivity", "User contacts disabled, skipping availability update");
                        return;
                    }
                    // Each element is stored by its toString value, so numeric and string ids
                    // become the same key; a repeated id simply overwrites its entry with true.
                    JSONArray blocked = (JSONArray) ((Object[]) payload)[0];
                    HashMap<String, Boolean> ids = new HashMap<>();
                    for (int i = 0; i < blocked.length(); i++) {
                        ids.put(blocked.get(i).toString(), true);
                    }
                    // The whole static map is replaced, so an id missing from this array is no
                    // longer marked blocked.
                    ServerContact.blockedIds = ids;
                    // Every key maps to true, so setContactAvailable gets true for each listed id.
                    for (String id : ids.keySet()) {
                        if (id != null && ids.containsKey(id)) {
                            LinphoneActivity.setContactAvailable(((SocketEventListener) sink).activity, id, ids.get(id));
                        }
                    }
                    ((SocketEventListener) sink).activity.runOnUiThread(new DispatchTask(this, 16, ids));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Caches the latest presence packet per aor_user, updates the activity's presence
            // state, and posts a follow-up runnable to the UI thread. Packets without aor_user are
            // ignored.
            case 18: {
                try {
                    JSONObject pkt = (JSONObject) ((Object[]) payload)[0];
                    if (!UserSession.shouldShowContacts(((SocketEventListener) sink).activity)) {
                        AppUtils.logDebugDetail("LinphoneActivity", "User contacts disabled, skipping presence update");
                    } else if (pkt.has("aor_user")) {
                        LinphoneActivity.presenceByAor.put(pkt.getString("aor_user"), pkt);
                        String aor = pkt.getString("aor_user");
                        String pres = pkt.getString("presence");
                        LinphoneActivity.updatePresenceState(((SocketEventListener) sink).activity, aor, pres);
                        ((SocketEventListener) sink).activity.runOnUiThread(new e_2(this, aor, pres, 21));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Places a click-to-call through the API from a background thread; the payload is the
            // number to call.
            case 19: {
                // Looper.prepare throws if this thread already has a looper, so this case can only
                // run once per thread.
                Looper.prepare();
                String caller = UserSession.getSubscriberUser() + "@" + UserSession.getDomain();
                String callId = "mobileClick2Call_" + UserSession.getDomain() + "_" + System.currentTimeMillis();
                String callee = (String) payload;
                CallManager cm = (CallManager) sink;
                String destination = ("sip:" + callee + "@") + UserSession.getApiBaseUrl().replaceAll("https://", "").replaceAll("/ns-api/", "");

                String to = "sip:" + LinphoneActivity.sipCallerId + "@" + UserSession.getDomain();
                // Without a SIP caller id no request is sent; a snackbar error appears only while
                // the activity is in the foreground, and the dialog stays open.
                if (LinphoneActivity.sipCallerId == null || LinphoneActivity.sipCallerId.equals("")) {
                    if (LinphoneActivity.isInForeground())
                        LinphoneActivity.instance.showSnackbar(-1, cm.context.getString(R.string.error_invalid_or_missing_sip_caller_id));
                } else {
                    // If encoding throws, the values that were already encoded stay encoded and
                    // the rest are sent as raw strings.
                    try {
                        caller = URLEncoder.encode(caller, StandardCharsets.UTF_8);
                        to = URLEncoder.encode(to, StandardCharsets.UTF_8);
                        destination = URLEncoder.encode(destination, StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The uid and origination carry the caller's own identity and the destination
                    // carries the target, all URL-encoded above.
                    String params = "callid=" + callId + "&uid=" + caller + "&origination=" + to + "&destination=" + destination;
                    ApiClient.fetchJsonArray("call", "call", params, VolleyUtility.getUserAgent(cm.context), true);
                    try {
                        // Blocks this thread for two seconds before dismissing the progress
                        // dialog; the request's result is not awaited.
                        Thread.sleep(2000);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    cm.dialog.dismiss();
                }
                return;
            }

            // Runs on a connectivity change. When there is no active connected network, it ends
            // all calls and turns every pending incoming call into a missed-call notification.
            // With a working network it does nothing.
            case 20: {
                ConnectivityManager cm = (ConnectivityManager) ((Context) payload).getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing ConnectivityManager counts as disconnected.
                if (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
                    AppUtils.logDebugDetail("LinphoneService Network Change", "NOT CONNECTED !!");
                    Core core = CallManager.getCore();
                    String number = null;
                    String callId = null;
                    if (core != null) {
                        try {
                            // The remote number and call id are read before terminateAllCalls,
                            // preferring the current call and otherwise the first call in the
                            // list. They become the fallback caller and the call id for every
                            // missed-call notification below.
                            if (core.getCallsNb() > 0) {
                                Call call;
                                if (core.getCurrentCall() != null) {
                                    call = core.getCurrentCall();
                                } else {
                                    call = core.getCalls()[0];
                                }

                                number = Contact.extractUser(call.getRemoteAddress().asStringUriOnly());
                                callId = call.getCallLog().getCallId();
                            }
                            // All calls end even when none was found, and any failure is only
                            // printed, so the cleanup below still runs.
                            core.terminateAllCalls();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only forces a NullPointerException if the registry is null; the value is not
                    // used.
                    MyConnectionService.registry.getClass();
                    MyConnectionList.clearConnections(LinphoneService.class);
                    ServiceManager.getInstance().reset();
                    UserSession.instance.trackedCalls.clear();
                    NotificationManagerCompat notificationHelper = NotificationManagerCompat.from((Context) payload);
                    // Each pending entry maps a caller key to a call id. Its ringing notification
                    // is cancelled, and a missed-call notification is shown for the key, or for
                    // the captured number when the key is empty.
                    for (String key : (Set<String>) MyConnection.pendingCallIds.keySet()) {
                        AppUtils.logDebugDetail("LinphoneService", "Rejecting incoming call notification for call id " + (String) MyConnection.pendingCallIds.get(key));
                        notificationHelper.cancel(CallIdMapper.toNotificationId((String) MyConnection.pendingCallIds.get(key)));
                        String callerNumber;
                        // An empty or null key falls back to the number of the call that was just
                        // ended, which is itself null when no call existed.
                        if (key != null && !key.equals("")) {
                            callerNumber = key;
                        } else {
                            callerNumber = number;
                        }

                        String callerName = callerNumber;
                        if (ContactUtility.findContact(callerName) != null) {
                            callerName = PhoneFormatter.formatDisplayName(ContactUtility.findContact(callerName).getFormattedName(((LinphoneService) ((MultiReceiver) sink).owner).getApplicationContext()));
                        } else {
                            callerName = PhoneFormatter.formatDisplayName(callerName);
                        }

                        if (callerName == null || callerName.equals("")) {
                            callerName = ((LinphoneService) ((MultiReceiver) sink).owner).getString(R.string.unknown_number);
                        }
                        AppUtils.logDebugDetail("LinphoneService", "Displaying missed call notification because of network state change");
                        MultiReceiver fragment = (MultiReceiver) sink;
                        LinphoneService ctx = (LinphoneService) fragment.owner;
                        String title = ctx.getString(R.string.missed_call_notification_title);
                        String message = ((LinphoneService) fragment.owner).getString(R.string.missed_call_notification_message) + " " + callerName;
                        // The notification carries the map key as from uid, but always the single
                        // call id captured above, not the pending entry's own id.
                        String fromUid = key;
                        AppUtils.logDebugDetail("LinphoneService", "Missed call notification, title: " + title + ", message: " + message + ", from uid: " + fromUid + ", call id: " + callId);
                        CallNotificationUtility.showMissedCallNotification(ctx, title, message, fromUid, callId);
                        CallHistoryFragment.updateBadgeCount(ctx.getApplicationContext());
                    }
                    // Older pending entries only lose their notification; no missed-call
                    // notification is shown for them.
                    for (String key : (Set<String>) MyConnection.olderPendingCallIds.keySet()) {
                        AppUtils.logDebugDetail("LinphoneService", "Rejecting incoming call notification for call id " + (String) MyConnection.olderPendingCallIds.get(key));
                        notificationHelper.cancel(CallIdMapper.toNotificationId((String) MyConnection.olderPendingCallIds.get(key)));
                    }
                    // Both maps are cleared only after the loops, so none of the iterations
                    // changes the maps while it is running.
                    MyConnection.pendingCallIds.clear();
                    MyConnection.olderPendingCallIds.clear();
                    // The active flag is cleared after unregistering, so a second network loss
                    // does not unregister again.
                    if (MyFirebaseMessagingService.active) {
                        LinphoneService.unregisterFromLinphone(LinphoneService.class.getName());
                        MyFirebaseMessagingService.active = false;
                    }
                }
                return;
            }

            // Requests the subscriber's registered endpoints and then hands this task to the UI
            // thread of the payload activity.
            case 21: {
                String params = "mode=registered_endpoint&" + "noNDP=yes&" + "&user=" + UserSession.getSubscriberUser() + "&domain=" + UserSession.getDomain();
                CallActivity ctx = (CallActivity) sink;
                // A read is issued only when no request is pending; the UI step is posted either
                // way.
                if (ctx.pendingRequest == null) {
                    ctx.pendingRequest = ApiClient.fetchJsonArray("device", "read", params, VolleyUtility.getUserAgent(ctx), true);
                }
                ((Activity) payload).runOnUiThread(new EventDispatchTask(14, this));
                return;
            }

            // Moves the active call to another device by calling the MoveMyCall destination with
            // that device as origination. The payload must contain " |", otherwise substring gets
            // -1 and throws.
            case 22: {
                Random random = new Random();
                String user = UserSession.getSubscriberUser();
                String domain = UserSession.getDomain();
                String call = (String) payload;
                // The device id is the text before " |"; for example "desk-1 | Office" gives
                // "desk-1".
                String device = call.substring(0, call.indexOf(" |"));
                // Every run of characters outside letters, digits, underscore, question mark and
                // hyphen is removed from the device id.
                device = device.replaceAll("[^A-Za-z0-9_?-]+", "");
                // nextInt(Integer.MAX_VALUE) already returns a non-negative number, so the suffix
                // has no minus sign.
                String callId = "switchPhone_" + domain + "_" + Math.abs(random.nextInt(Integer.MAX_VALUE));
                String params = "callid=" + callId + "&uid=" + user + "@" + domain + "&origination=" + device + "&destination=" + "sip:" + "MoveMyCall" + "@" + domain;
                // Unlike case 21, this always replaces pendingRequest with the new request.
                CallActivity ctx = (CallActivity) sink;
                ctx.pendingRequest = ApiClient.fetchJsonArray("call", "call", params, VolleyUtility.getUserAgent(ctx), true);
                return;
            }

            // Logs the first error argument, or "null" when the array is null or empty; a null
            // first element throws and is caught.
            case 23: {
                try {
                    AppUtils.logDebugDetail("CallActivity", "socket Error connecting, error: " + ((((Object[]) payload) != null && ((Object[]) payload).length > 0) ? ((Object[]) payload)[0].toString() : "null"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Forwards the first argument, a presence JSON object, to the activity's postPresence.
            case 24: {
                try {
                    AppUtils.logDebugDetail("CallActivity", "Presence update posting...");
                    ((CallEventDispatcher) sink).activity.postPresence((JSONObject) ((Object[]) payload)[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Reached by kind 25 and any other unmatched kind. It reloads the quality icon only
            // when the truncated quality level changes, and repeats every second while the
            // fragment is running.
            default: {
                // A null call clears the fragment's current call and stops polling, since nothing
                // is rescheduled.
                Call call = (Call) payload;
                if (call == null) {
                    ((StatusFragment) sink).currentCall = null;
                } else {
                    // The quality is a float and picks the icon by threshold; for example 3.7
                    // truncates to level 3 and shows icon_quality_3, and anything below 1 shows
                    // icon_quality_0.
                    float currentQuality = call.getCurrentQuality();
                    StatusFragment fragment = (StatusFragment) sink;
                    // Comparing the truncated level avoids reloading the same icon on every tick,
                    // for example when quality moves from 3.2 to 3.9.
                    if (((int) currentQuality) != fragment.lastQualityLevel) {
                        if (currentQuality >= 4) {
                            fragment.qualityIcon.setImageResource(R.drawable.icon_quality_4);
                        } else if (currentQuality >= 3) {
                            fragment.qualityIcon.setImageResource(R.drawable.icon_quality_3);
                        } else if (currentQuality >= 2) {
                            fragment.qualityIcon.setImageResource(R.drawable.icon_quality_2);
                        } else if (currentQuality >= 1) {
                            fragment.qualityIcon.setImageResource(R.drawable.icon_quality_1);
                        } else {
                            fragment.qualityIcon.setImageResource(R.drawable.icon_quality_0);
                        }
                        fragment.lastQualityLevel = (int) currentQuality;
                    }

                    // Re-posting this same task keeps polling the call captured at construction;
                    // once the fragment stops running, the chain ends and the current call is
                    // cleared.
                    if (fragment.running) {
                        fragment.handler.postDelayed(this,  1000);
                    } else {
                        fragment.currentCall = null;
                    }
                }
                return;
            }
        }
    }
}
