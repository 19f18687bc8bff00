/*
 * Runs one of many small jobs chosen by an integer type, reading the target object as a different
 * class in each case: greeting timer and audio file writes, answering-rule updates, chat session
 * leave or delete requests, message list refreshes, notification posting, dialpad tones, meeting
 * socket subscriptions, and socket connect, reconnect and ping handling. The constructor only
 * stores type and target, and run casts target to whatever the chosen case expects, so type and
 * target must be paired correctly. Some cases chain by wrapping this instance in a new
 * TaskRunnable, as 11 posts 10 and 22 posts 21, so the inner case reaches its data through the
 * outer target. The class keeps one static field, used by the dialpad tone case.
 */
package app.answering;

import app.call.listeners.StackTraceCompressor;
import app.callhistory.Greeting;
import app.callhistory.UserSession;
import app.calllog.CallHistoryFragment;
import app.calllog.ContactFragment;
import app.calllog.DialerRunnable;
import app.calllog.VoicemailProgressTask;
import app.chat.DialogButtonListener;
import app.chat.tasks.ChatTaskRunner;
import app.chat.tasks.ClickDispatchListener;
import app.chat.tasks.DeferredActionRunnable;
import app.contactcenter.ObserverDispatcher;
import app.dialer.DialpadTouchListener;
import app.events.DelayedSocketTask;
import app.events.SocketTarget;
import app.events.TransportTask;
import app.greeting.GreetingRecorder;
import app.logging.AppUtils;
import app.meeting.listeners.SocketEventListener;
import app.meeting.setup.SendMmsTask;
import app.meeting.setup.VideoMeetingChatFragment;
import app.api.ApiClient;
import app.socket.ConnectTimeoutTask;
import app.socket.ReconnectCheck;
import app.socket.ReconnectRunnable;
import io.socket.client.SocketIOException;
import app.socket.SocketManager;
import io.socket.thread.EventThread;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.util.Log;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.NotificationTask;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    /**
     * type selects the branch in run; target is cast per case, so its runtime class must match
     * what that case expects.
     */
    public final int type;
    public final Object target;
    /**
     * Generator used by the most recent dialpad tone, held so it can be released once a newer
     * generator replaces it.
     */
    private static ToneGenerator lastToneGenerator;
    public TaskRunnable(int t, Object o){
        type =t;
        target=o;
    }
    @Override
    public final void run() {
        switch (type) {
            case 0:// updates the recording timer
                ((AddGreetingFragment)target).elapsedMillis = SystemClock.uptimeMillis() - ((AddGreetingFragment)target).startTimeMillis;
                ((AddGreetingFragment)target).pauseOffsetMillis = ((AddGreetingFragment)target).elapsedMillis;//current length of recorded message
                // Seconds are truncated; for example, pauseOffsetMillis 125400 gives totalSeconds
                // 125, minutes 2 and seconds 5, shown as 02:05.
                final long totalSeconds = (int) (((AddGreetingFragment)target).pauseOffsetMillis / 1000);
                final long minutes = totalSeconds / 60;
                final long seconds = totalSeconds % 60;


                // When greetingName is set and is not the "0:00" reset marker it is appended after
                // a slash, as in 02:05/name; otherwise only the elapsed time is shown.
                if (((AddGreetingFragment)target).greetingName != null && !((AddGreetingFragment)target).greetingName.equals("0:00")) {
                    ((AddGreetingFragment)target).timeText.setText(String.format("%02d", minutes) + ":" + String.format(
                            "%02d",
                            seconds
                    ) + "/" + ((AddGreetingFragment)target).greetingName);
                } else {
                    ((AddGreetingFragment)target).timeText.setText(String.format("%02d", minutes) + ":" + String.format(
                            "%02d",
                            seconds
                    ));
                }
                ((AddGreetingFragment)target).handler.postDelayed(this, 0);
                // The handler re-post just above queues this same runnable again with zero delay,
                // so each run schedules the next timer update.
                break;
            // Failure path of the greeting save started by ActionClickListener: dismisses its
            // progress dialog, shows the build-failure snackbar, resets the fragment and then asks
            // Greeting to fetch the greetings again.
            case 1:
                ((ActionClickListener) ((ChatTaskRunner) target).target).owner.progressDialog.dismiss();
                ((ActionClickListener) ((ChatTaskRunner) target).target).owner.showSnackbar(((ActionClickListener) ((ChatTaskRunner) target).target).owner.getString(R.string.build_failure));
                ((ActionClickListener) ((ChatTaskRunner) target).target).owner.resetState();
                Greeting.getInstance().fetchGreetings();
                break;
            case 2:
                ((AnsweringRuleFragment) ((ObserverDispatcher) target).target).progressDialog.dismiss();
                break;
            case 3:
                try {
                    // Reorders only when rules are loaded; any exception from reordering is
                    // printed and swallowed so the runnable still finishes.
                    if (((AnsweringRuleFragment) target).rules != null) {
                        ((AnsweringRuleFragment) target).reorderRules();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:  //answering rule active status update
                // The rule name is sent as the time_frame parameter, with "Default" mapped to "*".
                String timeFrame = ((AnsweringRuleInfoFragment) ((com.google.gson.internal.bind.h_2)target).d).answeringRule.name;
                if(timeFrame.equals("Default")){
                    timeFrame = "*";
                }

                String apiMethod = "update";
                String customPost = "";
                // The request asks for the opposite of the current enabled flag: enable=yes when
                // the rule is disabled, enable=no when it is enabled.
                if(!((AnsweringRuleInfoFragment) ((com.google.gson.internal.bind.h_2)target).d).answeringRule.enabled) {
                    customPost = "user=" + UserSession.getSubscriberUser()
                            + "&domain=" + UserSession.getDomain()
                            + "&time_frame=" + timeFrame
                            + "&enable=yes";
                } else {
                    customPost = "user=" + UserSession.getSubscriberUser()
                            + "&domain=" + UserSession.getDomain()
                            + "&time_frame=" + timeFrame
                            + "&enable=no";
                }

                // Only spaces are percent-encoded; every other character of user, domain and rule
                // name is sent as it is.
                String data = customPost.replaceAll(" ", "%20");
                // Sends the update to the answerrule endpoint; the local enabled flag is left
                // untouched here.
                ApiClient.fetchJsonArray("answerrule", apiMethod, data, VolleyUtility.getUserAgent(((AnsweringRuleInfoFragment) ((com.google.gson.internal.bind.h_2)target).d).getContext()), true);
                break;
            // Type 5 does nothing.
            case 5:
                break;
            // Refreshes the empty-state view of the fragment held by the DialerRunnable.
            case 6:
                final boolean visible = ContactFragment.listEnabled;
                ((DialerRunnable) target).fragment.updateEmptyState();
                break;
            case 7:
                ((VoicemailProgressTask) target).fragment.voicemailList.smoothScrollToPosition(0);
                break;
            case 8:// deletes the chat session
                // chatId comes from a static field of ChatAndSMSDetailsFragment, so it must
                // already hold the session to delete before this runs.
                String requestBody = "object=messagesession" +
                        "&action=delete" +
                        "&domain=" + UserSession.getDomain() +
                        "&user=" + UserSession.getSubscriberUser() +
                        "&session_id=" + ChatAndSMSDetailsFragment.chatId;
                try {

                    // Timeouts of 12000 and 40000 are passed for this delete request; the exact
                    // meaning of each comes from ApiClient.requestWithParams.
                    StackTraceCompressor leaveGroupHandler = new StackTraceCompressor(-1,4);
                    ApiClient.requestWithParams(UserSession.instance.apiBaseUrl, requestBody, leaveGroupHandler, 12000, 40000, true, VolleyUtility.getUserAgent(((DialogButtonListener) target).fragment.getContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9: // leaves the chat group, or deletes it when no other participant is left
                ChatAndSMSDetailsFragment fragment= ((DialogButtonListener) target).fragment;
                // This call runs before the null check below and logs "null" when there is no
                // participants list.
                AppUtils.logDebugDetail("getParticipantsMinusUser", "" + ChatAndSMSDetailsFragment.participants);
                String participants;
                if (ChatAndSMSDetailsFragment.participants != null && !ChatAndSMSDetailsFragment.participants.isEmpty()) {
                    // Works on a copy so the removal below leaves the shared static participants
                    // list unchanged.
                    ArrayList<String> list = new ArrayList<>(ChatAndSMSDetailsFragment.participants);
                    int userIndex = -1;
                    for (int i = 0; i < list.size(); i++) {
                        // Only the user's own entry, bare or as user@domain, matches; when several
                        // match only the last one is removed.
                        String entry = list.get(i).contains("@") ? list.get(i) : list.get(i) + "@" + UserSession.getDomain();
                        if (entry.equals(UserSession.getSubscriberUser() + "@" + UserSession.getDomain())) {
                            userIndex = i;
                        }
                    }
                    // With no matching entry nothing is removed and every participant is kept.
                    if (userIndex != -1) {
                        list.remove(userIndex);
                    }
                    participants = "";
                    for (int i = 0; i < list.size(); i++) {
                        // Each remaining entry gets "@" and the domain appended; for entries a and
                        // b with domain d the result is "a@d,b@d".
                        participants = participants + list.get(i) + "@" + UserSession.getDomain();
                        // i <= size - 2 puts a comma after every entry except the last.
                        if (i <= list.size() - 2) {
                            participants = participants + ",";
                        }
                    }
                } else {
                    // A null or empty participants list leaves the string empty, which selects the
                    // delete request below.
                    participants = "";
                }
                AppUtils.logDebugDetail("Participants minus user leave", participants);

                // With nobody else left the whole session is deleted; otherwise the user leaves
                // it, the server is asked to send an update message, and the remaining
                // participants are listed.
                if(participants.equals("") ) {
                    requestBody = "object=messagesession" +
                            "&action=delete" +
                            "&domain=" + UserSession.getDomain() +
                            "&user=" + UserSession.getSubscriberUser() +
                            "&session_id=" + ChatAndSMSDetailsFragment.chatId;
                } else {
                    requestBody = "object=messagesession" +
                            "&action=leave" +
                            "&domain=" + UserSession.getDomain() +
                            "&user=" + UserSession.getSubscriberUser() +
                            "&uid=" + UserSession.getSubscriberUser() + "@" + UserSession.getDomain() +
                            "&session_id=" + ChatAndSMSDetailsFragment.chatId +
                            "&send_update_message=yes" + "&participants=" + participants;
                }

                try {
                    StackTraceCompressor leaveGroupResponseHandler = new StackTraceCompressor(-1,4);
                    // requestWithRetry returns the response text, which is logged only when not
                    // null; any exception is printed and swallowed.
                    String result =ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, requestBody, leaveGroupResponseHandler, VolleyUtility.getUserAgent(fragment.getContext()));
                    if(result != null) {
                        AppUtils.logDebugDetail("Leave group response", result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Runs on the UI thread after case 11 posts it: target is that outer TaskRunnable,
            // whose ClickDispatchListener supplies both the fragment and the message item to add.
            case 10:
                ((ChatAndSMSDetailsFragment) ((ClickDispatchListener) ((TaskRunnable) target).target).target).messageAdapter.addMessage((ConversationMessage) ((ClickDispatchListener) ((TaskRunnable) target).target).item);
                break;
            // Background step: sleeps 600 ms, then posts type 10 wrapping this instance so the
            // message is added on the UI thread; nothing is posted when the fragment has no
            // activity.
            case 11:
                try {
                    if(((ChatAndSMSDetailsFragment)((ClickDispatchListener) target).target).getActivity() != null) {
                        Thread.sleep(600);
                        ((ChatAndSMSDetailsFragment) ((ClickDispatchListener) target).target).getActivity().runOnUiThread(new TaskRunnable(10,this));
                    }
                    // The scroll to the last message runs whether or not anything was posted, and
                    // is skipped only when the loaded message list is null or empty.
                    if(ConversationMessageLoader.messages!=null&& !ConversationMessageLoader.messages.isEmpty()) {
                        ChatAndSMSDetailsFragment.messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12 :
                // Clears the pending media data; while media remain selected it bumps mediaState,
                // removes the current selection, sleeps 500 ms and processes the next item, so a
                // null or empty map ends the chain.
                ChatAndSMSDetailsFragment fragmentl=((ChatAndSMSDetailsFragment) ((DeferredActionRunnable) target).host);
                                   ChatAndSMSDetailsFragment.pendingMediaData ="";

                                    if(fragmentl.selectedMediaMap != null && !fragmentl.selectedMediaMap.isEmpty()) {
                                        fragmentl.mediaState ++;
                                        fragmentl.selectedMediaMap.remove(fragmentl.selectedMedia);
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        fragmentl.processNextSelectedMedia();
                                    }
                                    break;
            case 13:

                // Resumes the login flow on the static LoginActivity instance.
                LoginActivity.instance.continueLogin();
                break;
            case 14:
                Log.d("ContactUtility", "Contact Utility activity.runOnUiThread ");
                // Updates only the fragment stored as visibleInstance, doing nothing when it is
                // null.
                CallHistoryFragment fragmentL = CallHistoryFragment.visibleInstance;
                if (fragmentL != null) {
                    fragmentL.updateVisibleItems();
                }
                Log.d("ContactUtility", "Contact Utility activity.runOnUiThread done");
                break;
            case 15: { // writes the recorded audio to the temporary file
                GreetingRecorder rec = (GreetingRecorder) target;
                // One buffer of bufferSize bytes is reused for every read.
                byte buffer[]       = new byte[rec.bufferSize];
                String filename     = rec.getTempRecordPath();
                FileOutputStream os = null;
                try {
                    // If the file cannot be opened the error is printed, os stays null and no
                    // audio is read at all.
                    os = new FileOutputStream(filename);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }


                int read = 0;
                if (null != os) {
                    // Loops while rec.recording stays true, blocking on each AudioRecord read.
                    while(rec.recording) {
                        read = rec.recorder.read(buffer, 0, rec.bufferSize);
                        // A read returning ERROR_INVALID_OPERATION is not written to the file.
                        if (AudioRecord.ERROR_INVALID_OPERATION != read) {
                            try {
                                os.write(buffer);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The stream is closed once recording stops; close errors are only printed.
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 16 :
                // Logs how many telephony connections the connection service currently holds.
                Log.d("MyConnectionService", "At " + new Date()
                        + " there are " + ((MyConnectionService)target).getAllConnections().size()
                        + " telephony connections");
                break;
            case 17 :
                // The display name is used alone when sep is " @ ", otherwise sep is appended to
                // it; the large icon is the default contact drawable cropped to a circle, and
                // session_name is read from the data map.
                MyFirebaseMessagingService.sendMessageNotification(((NotificationTask)target).sep.equals(" @ ") ? ((NotificationTask)target).displayName : ((NotificationTask)target).displayName + ((NotificationTask)target).sep
                        ,((NotificationTask) target).tag
                        ,((NotificationTask) target).conversationId
                        ,((NotificationTask) target).sessionName ,
                        MyFirebaseMessagingService.circleCrop(BitmapFactory.decodeResource(((NotificationTask)target).context.getApplicationContext().getResources(), R.drawable.default_contact_icon))
                        ,((NotificationTask) target).messageText,
                        ((NotificationTask) target).data,
                        ((NotificationTask) target).context,(String) ((NotificationTask) target).data.get("session_name"));
                break;
            case  18 :

                // Type 18 makes the same notification call as type 17.
                MyFirebaseMessagingService.sendMessageNotification(((NotificationTask)target).sep.equals(" @ ") ? ((NotificationTask)target).displayName : ((NotificationTask)target).displayName + ((NotificationTask)target).sep
                        ,((NotificationTask) target).tag
                        ,((NotificationTask) target).conversationId
                        ,((NotificationTask) target).sessionName ,
                        MyFirebaseMessagingService.circleCrop(BitmapFactory.decodeResource(((NotificationTask)target).context.getApplicationContext().getResources(), R.drawable.default_contact_icon))
                        ,((NotificationTask) target).messageText,
                        ((NotificationTask) target).data,
                        ((NotificationTask) target).context,(String) ((NotificationTask) target).data.get("session_name"));
                break;
            case 19 : // plays the tone of the pressed dialpad key
                AudioManager am = (AudioManager) ((DialpadTouchListener)target).button.getContext().getSystemService(Context.AUDIO_SERVICE);

                // Gets the current volume
                int volume   = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                // Max volume value
                int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

                AppUtils.logDebugDetail("DialpadButton", "Current notification volume is " + volume + " and max volume is " + maxVolume);

                // Turns the notification volume into a 0 to 100 percentage; for example volume 5
                // of max 7 gives 71.4, truncated to 71 below.
                double normalizedRatio = ((double) volume / maxVolume) * 100;

                // A generator is created only when the button holds none, and only that new
                // generator takes the current volume.
                if (((DialpadTouchListener)target).button.toneGenerator == null)
                    ((DialpadTouchListener)target).button.toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, (int) normalizedRatio);

                // Digits 1 to 9 map to the ToneGenerator DTMF constants of the same value; any
                // other character falls back to 0, the DTMF 0 tone.
                int tone = 0;
                switch(((DialpadTouchListener)target).digit) {
                    case '1': tone = 1; break;
                    case '2': tone = 2; break;
                    case '3': tone = 3; break;
                    case '4': tone = 4; break;
                    case '5': tone = 5; break;
                    case '6': tone = 6; break;
                    case '7': tone = 7; break;
                    case '8': tone = 8; break;
                    case '9': tone = 9; break;
                    default : break;
                }
                // The generator of the previous press is released once a newer one takes its place.
                if (lastToneGenerator != null && lastToneGenerator != ((DialpadTouchListener)target).button.toneGenerator) {
                    lastToneGenerator.release();
                }
                // The tone plays for 75 ms; the button's reference is then cleared so the next
                // press creates a new generator, while lastToneGenerator keeps this one until that
                // replacement releases it.
                lastToneGenerator = ((DialpadTouchListener)target).button.toneGenerator;
                ((DialpadTouchListener)target).button.toneGenerator.startTone(tone, 75);
                ((DialpadTouchListener)target).button.toneGenerator = null;
                ((DialpadTouchListener)target).lookupPending = false;

                break;
            case 20: // subscribes the meeting socket to its channels

                AppUtils.logDebugDetail("MeetingActivityDebug", "Socket onConnect");
                try {
                    List<JSONObject> subscriptions = new ArrayList<>();
                    // isHost decides whether the hosts channel is added at the end of the list.
                    boolean isHost = MeetingActivity.isHost();

                    // Every subscription carries the config domain and the activity's bearer; they
                    // differ in type, filter and a few extra keys.
                    JSONObject subUCMesg = new JSONObject();
                    subUCMesg.put("type", "uc-mesg");
                    subUCMesg.put("domain", ((SocketEventListener)target).activity.config.domain);
                    subUCMesg.put("filter", ((SocketEventListener)target).activity.config.filter);
                    subUCMesg.put("bearer", ((SocketEventListener)target).activity.bearer);
                    subscriptions.add(subUCMesg);

                    JSONObject subEnergy = new JSONObject();
                    subEnergy.put("type", "energy");
                    subEnergy.put("domain", ((SocketEventListener)target).activity.config.domain);
                    subEnergy.put("filter", MeetingActivity.energyFilter);
                    subEnergy.put("bearer", ((SocketEventListener)target).activity.bearer);
                    subscriptions.add(subEnergy);

                    JSONObject subUCInbox = new JSONObject();
                    subUCInbox.put("type", "ucinbox");
                    subUCInbox.put("domain", ((SocketEventListener)target).activity.config.domain);
                    subUCInbox.put("userId", UserSession.getSubscriberUser());
                    subUCInbox.put("filter", ((SocketEventListener)target).activity.meetingId);
                    subUCInbox.put("bearer", ((SocketEventListener)target).activity.bearer);
                    subscriptions.add(subUCInbox);

                    JSONObject subVideo = new JSONObject();
                    subVideo.put("type", "video");
                    subVideo.put("domain", ((SocketEventListener)target).activity.config.domain);
                    subVideo.put("filter", ((SocketEventListener)target).activity.meetingId);
                    subVideo.put("bearer", ((SocketEventListener)target).activity.bearer);
                    subscriptions.add(subVideo);

                    JSONObject subMeetingEvent = new JSONObject();
                    subMeetingEvent.put("type", "meeting_event");
                    subMeetingEvent.put("domain", ((SocketEventListener)target).activity.config.domain);
                    subMeetingEvent.put("filter", ((SocketEventListener)target).activity.meetingId);
                    subMeetingEvent.put("bearer", ((SocketEventListener)target).activity.bearer);
                    subscriptions.add(subMeetingEvent);

                    JSONObject subUCUser = new JSONObject();
                    subUCUser.put("type", "uc-mesg");
                    subUCUser.put("domain", ((SocketEventListener)target).activity.config.domain);
                    // With org.json, putting null removes the key, so filter and attendeeId are
                    // left out of this object.
                    subUCUser.put("filter", null);
                    subUCUser.put("bearer", ((SocketEventListener)target).activity.bearer);
                    subUCUser.put("userPrivate", UserSession.getSubscriberUser());
                    subUCUser.put("attendeeId", null);
                    subscriptions.add(subUCUser);

                    JSONObject subUCR = new JSONObject();
                    subUCR.put("type", "uc-mesg");
                    subUCR.put("domain", ((SocketEventListener)target).activity.config.domain);
                    subUCR.put("filter", "video-" + UserSession.getSubscriberUser());
                    subUCR.put("bearer", ((SocketEventListener)target).activity.bearer);
                    subscriptions.add(subUCR);

                    //register to meeting
                    JSONObject subMeeting = new JSONObject();
                    subMeeting.put("type", "meeting");
                    subMeeting.put("domain", ((SocketEventListener)target).activity.config.domain);
                    subMeeting.put("filter", ((SocketEventListener)target).activity.meetingId);
                    subMeeting.put("bearer", ((SocketEventListener)target).activity.bearer);
                    subscriptions.add(subMeeting);

                    if (isHost) {
                        //register to host
                        JSONObject subUCHost = new JSONObject();
                        subUCHost.put("type", "uc-mesg");
                        subUCHost.put("domain", ((SocketEventListener)target).activity.config.domain);
                        // The host filter is "hosts" followed by the MD5 hex of the config filter.
                        subUCHost.put("filter", "hosts".concat(ApiClient.md5Hex(((SocketEventListener)target).activity.config.filter)));
                        subUCHost.put("meeting_id",((SocketEventListener)target).activity.meetingId);
                        subUCHost.put("attendeeId", null);
                        subUCHost.put("bearer", ((SocketEventListener)target).activity.bearer);
                        subscriptions.add(subUCHost);
                    }

                    // Each subscription goes out as its own "subscribe" event in list order; an
                    // exception while building or emitting is printed and stops the remaining
                    // emits.
                    for (JSONObject sub : subscriptions) {
                        ((SocketEventListener) target).activity.socket.emit("subscribe", sub);
                    }
                    AppUtils.logDebugDetail("MeetingActivityDebug", "Socket subscriptions complete");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // UI-thread half of case 22, mirroring case 10: adds the listener's message item to
            // the video meeting chat's current adapter.
            case 21:
                ((VideoMeetingChatFragment) ((ClickDispatchListener) ((TaskRunnable)target).target).target).getCurrentAdapter().addMessage((ConversationMessage) ((ClickDispatchListener) ((TaskRunnable)target).target).item);
                break;
            case 22:
                try {
                    // Sleeps 600 ms off the UI thread and posts type 21 wrapping this instance,
                    // only when the fragment still has an activity.
                    if(((VideoMeetingChatFragment)((ClickDispatchListener) target).target).getActivity() != null) {
                        Thread.sleep(600);
                        ((VideoMeetingChatFragment) ((ClickDispatchListener) target).target).getActivity().runOnUiThread(new TaskRunnable(21,this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 23:
                // Same chain as case 12 for the video meeting chat: clears lastEncodedMedia, and
                // while media remain selected advances the state, removes the current item, sleeps
                // 500 ms and calls deselectFirstMedia.
                VideoMeetingChatFragment fragmentr=((SendMmsTask)target).host;
                VideoMeetingChatFragment.lastEncodedMedia ="";

                if(fragmentr.selectedMediaMap != null && !fragmentr.selectedMediaMap.isEmpty()) {
                    fragmentr.mediaSelectionState++;
                    fragmentr.selectedMediaMap.remove(fragmentr.selectedMedia);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    fragmentr.deselectFirstMedia();
                }
                break;
            case 24 :
                // Refreshes the description only when its view shows two lines or fewer.
                if (((VideoMeetingDetailsFragment)target).descriptionView.getLineCount() <= 2 ) {
                    VideoMeetingDetailsFragment.refreshDescription(((VideoMeetingDetailsFragment)target));
                }
                break;
            case 25 : // connect attempt timed out
                SocketManager.log.fine(String.format("connect attempt timed out after %d",
                        ((ConnectTimeoutTask)target).timeoutMillis));
                ((ConnectTimeoutTask)target).engine.destroy();

                // After the engine is destroyed, a TransportTask of type 1 goes to
                // EventThread.exec, the socket emits an error wrapping a "timeout"
                // SocketIOException, and the manager reports connect_timeout with the timeout
                // value.
                SocketTarget socket = ((ConnectTimeoutTask)target).target;
                EventThread.exec(new TransportTask(socket, 1));
                socket.emit("error", new SocketIOException("timeout"));

                ((ConnectTimeoutTask)target).manager.emitEvent("connect_timeout", ((ConnectTimeoutTask)target).timeoutMillis);
                break;
            case 26 : // reconnect attempt
                // Stops when the manager is closed; the check is repeated after the two events
                // because their listeners run in between and may close it.
                if (((ReconnectCheck)target).manager.closed) return;

                SocketManager.log.fine("attempting reconnect");
                // Both reconnect_attempt and reconnecting carry the backoff's current attempt
                // count.
                int attempts = ((ReconnectCheck)target).manager.backoff.getAttempts();
                ((ReconnectCheck)target).manager.emitEvent("reconnect_attempt", attempts);

                ((ReconnectCheck)target).manager.emitEvent("reconnecting", attempts);

                if (((ReconnectCheck)target).manager.closed) return;

                // The connect itself runs as a ReconnectRunnable on the event thread, given a task
                // built around this instance.
                com.google.firebase.messaging.r_2 connectTask = new com.google.firebase.messaging.r_2(23,this);
                EventThread.exec(new ReconnectRunnable(((ReconnectCheck)target).manager, 0, connectTask));
                break;
            case 27 : // ping timed out
                socket = ((DelayedSocketTask)target).socket;
                // Closes the socket with "ping timeout" unless its readyState already equals 4.
                if (socket.readyState != 4) {
                    socket.onClose("ping timeout", null);
                }
                break;
            case 28: // sends a ping and waits for the pong
                // The log text is built only when FINE logging is enabled.
                if (SocketTarget.logger.isLoggable(Level.FINE)) {
                    SocketTarget.logger.fine("writing ping packet - expecting pong within " + ((DelayedSocketTask)target).socket.pingTimeout + "ms");
                }

                // A TransportTask of type 0 is handed to the event thread first, then the ping
                // timer is reset to pingTimeout.
                EventThread.exec(new TransportTask(((DelayedSocketTask)target).socket, 0));
                SocketTarget.resetPingTimer(((DelayedSocketTask)target).socket, ((DelayedSocketTask)target).socket.pingTimeout);
                break;
            // Any other type reads target as a TransportTask and emits "ping" on its socket.
            default:
                ((TransportTask)target).socket.emit("ping");
                break;
        }
    }
}
