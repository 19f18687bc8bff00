/*
 * Shows and tracks call notifications. An incoming call opens CallIncomingActivity directly when
 * the app's screens are visible. Otherwise it posts an insistent full-screen notification and
 * schedules three delayed CallNotificationRunnable tasks on main-looper handlers.
 * MyConnection.pendingCallIds (number to call ID) and olderPendingCallIds (keyed by call ID) are
 * the shared record of posted incoming notifications: showIncomingCallNotification adds to the
 * first, cancelAllCallNotifications cancels and clears both, and hasPendingCallNotifications reads
 * them. removeCallHandlers drops every scheduled task and stops the call service once no calls
 * remain. Missed calls are deduplicated by call ID and counted per caller name in JSON kept in
 * shared preferences.
 */
package com.lanralin.snapmobileandroid.utilities;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;

import app.util.CallIdMapper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.UnregisterState;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.RejectCallReceiver;

import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import app.activity.listeners.CallManager;
import notification.CallCleanup;
import app.settings.AccountSettings;
import app.util.ColorBlender;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * Holds only static members, so the handlers and the foreground flag are shared by every caller in
 * the process.
 */
public abstract class CallNotificationUtility {
    private static final String TAG = "com.lanralin.snapmobileandroid.utilities.g";
    // handlers for the delayed incoming call tasks
    public static final Handler callTimeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * onShowIncomingCall posts mode 0 on callTimeoutHandler after 60 s, mode 1 on
     * delayedTaskHandler after MyConnection.timeoutMillis, and mode 2 on cleanupHandler after 5 s;
     * removeCallHandlers clears all three.
     */
    public static final Handler cleanupHandler = new Handler(Looper.getMainLooper());
    public static final Handler delayedTaskHandler = new Handler(Looper.getMainLooper());
    /**
     * A snapshot of isAppInForeground, taken each time onShowIncomingCall runs; it is not updated
     * between calls.
     */
    public static boolean inForeground = false;

    /**
     * Checks the call IDs for which incoming call notifications have been posted
     * @return true if there are pending call notifications posted to the phone, false if no pending call notifications
     */
    public static boolean hasPendingCallNotifications() {
        // A null map, or a map with no keys, counts as no pending notifications; a non-empty map
        // of either kind makes the result true.
        boolean hasPendingCallNotifications = false;

        if (MyConnection.pendingCallIds != null && MyConnection.pendingCallIds.keySet() != null && MyConnection.pendingCallIds.keySet().size() > 0) {
            hasPendingCallNotifications = true;
        } else if (MyConnection.olderPendingCallIds != null && MyConnection.olderPendingCallIds.keySet() != null && MyConnection.olderPendingCallIds.keySet().size() > 0) {
            hasPendingCallNotifications = true;
        }

        return hasPendingCallNotifications;
    }

    /**
     * Checks whether the current call (or the first call) is missing a call ID
     * @param invalidCall the value returned when there are no calls
     * @return true if the call has no call ID, false if it has one, or invalidCall if there are no calls
     */
    public static boolean isInvalidCall(boolean invalidCall) {
        // The caller's argument is returned unchanged when there is no core or no call, so
        // isInvalidCall(false) with no calls gives false.
        Core core = CallManager.getCore();
        if (core != null && core.getCallsNb() != 0) {
            // Uses the current call if there is one, otherwise the first listed call; either way
            // the call ID is read from its call log.
            Call call = core.getCurrentCall() == null ? core.getCalls()[0] : core.getCurrentCall();
            Log.d(TAG, "isInvalidCall: getCallId : " + call.getCallLog().getCallId());
            // Both a null and an empty call ID count as invalid.
            if (call.getCallLog().getCallId() == null || call.getCallLog().getCallId().equals("")) {
                invalidCall = true;
            } else {
                invalidCall = false;
            }
        }
        return invalidCall;
    }

    public static void cancelAllCallNotifications(Context context) {
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        Log.d(TAG, "cancelAllCallNotifications: Called : ");
        // In this map the value is the call ID and the key is the number, so the notification ID
        // is derived from the value.
        for (String number : MyConnection.pendingCallIds.keySet()) {
            AppUtils.logDebugDetail(TAG, "Rejecting incoming call notification for call id " + MyConnection.pendingCallIds.get(number));
            notificationHelper.cancel(CallIdMapper.toNotificationId(MyConnection.pendingCallIds.get(number)));
        }

        // In this map the call ID is the key.
        for (String callId : MyConnection.olderPendingCallIds.keySet()) {
            AppUtils.logDebugDetail(TAG, "Rejecting incoming call notification for call id " + callId);
            notificationHelper.cancel(CallIdMapper.toNotificationId(callId));
        }

        MyConnectionService service = MyConnectionService.currentService;
        if (service != null) {
            // Any connections the current connection service still holds are torn down; this is
            // skipped when no service is running.
            service.destroyConnections2();
        }
        // Both maps are cleared only after the loops, because removing entries while iterating
        // their key sets would throw ConcurrentModificationException.
        MyConnection.pendingCallIds.clear();
        MyConnection.olderPendingCallIds.clear();
    }

    public static void removeCallHandlers() {
        AppUtils.logDebugDetail(TAG, "Removing call handlers because there are no more active calls");
        // Passing null removes every pending runnable and message on each handler, so none of the
        // delayed incoming-call tasks will run.
        callTimeoutHandler.removeCallbacksAndMessages(null);
        cleanupHandler.removeCallbacksAndMessages(null);
        delayedTaskHandler.removeCallbacksAndMessages(null);

        Core core = CallManager.getCore();
        try {
            // The service is stopped only when it is ready and no calls remain, so an ongoing call
            // keeps it alive.
            if (LinphoneService.isReady() && core != null && core.getCallsNb() == 0) {
                CallCleanup.stopLinphoneService();
            }
        } catch (RuntimeException e) {

            // The RuntimeException is taken to mean the service isn't instantiated yet, and it is
            // logged rather than rethrown.
            AppUtils.logDebugDetail("NotificationUtility", "Unable to stop linphone service as it's not instantiated yet");
        }
    }

    /**
     * The missed call notification displays the caller's name, along with how many missed calls
     * were already displayed. If two calls from different people are missed, no stacked call
     * would display. But a second call notification that came in from the same person would be
     * shown like "Old Caller Name (2)".
     * @param context the context
     * @param title the title of the missed call notification
     * @param callerName the name of the person who called
     * @param fromUid the UID of the person who called
     * @param callId the ID of the call that was missed
     */
    public static void showMissedCallNotification(Context context, String title, String callerName, String fromUid, String callId) {

        // Nothing is stored or shown when call history is turned off for this session.
        if (!UserSession.shouldShowCallHistory(context)) {
            return;
        }

        // A caller name that merely contains the text "null", such as one built from a null part,
        // is rejected like a null.
        if (callerName == null || callerName.contains("null") || title == null || fromUid == null || callId == null) {
            AppUtils.logDebugDetail(TAG, "Invalid inputs, title: " + title + ", message: " + callerName + ", from uid: " + fromUid + ", and call id: " + callId);
            return;
        }

        //Check if the notification has already been sent
        SharedPreferences storage = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
        // The JSON list of every call ID already notified; entries are only ever added here.
        String missedCallIdsString = CallIdMapper.getString(storage, "missed_call_notification_ids", null);

        ArrayList<String> missedCallNotificationIds;
        if (missedCallIdsString == null) {
            missedCallNotificationIds = new ArrayList<>();
        } else {
            Type type2 = new TypeToken<ArrayList<String>>() {}.getType();
            missedCallNotificationIds = (ArrayList<String>) new Gson().fromJson(missedCallIdsString, type2);
        }
        // A repeated call ID returns before anything is stored, so the count below never rises
        // twice for one call.
        if (missedCallNotificationIds.contains(callId)) {
            AppUtils.logDebugDetail(TAG, "Already notified for call id **" + callId + "** -- aborting");
            return;
        }
        // The ID is recorded before posting, so a post that is later skipped for lack of
        // permission is not retried for this call.
        missedCallNotificationIds.add(callId);

        storage.edit()
                .putString("missed_call_notification_ids", new Gson().toJson(missedCallNotificationIds))
                .apply();

        // Generate unique id for missed call notification
        Long unixTimestamp = System.currentTimeMillis();
        // intValue keeps only the low 32 bits of the millisecond clock, so the value can be
        // negative and repeats about every 49.7 days; it is used only as an entry in the count
        // list.
        int messageId = unixTimestamp.intValue();

        // Get notification map of format: [caller: [messageId1, messageId2, etc. ]]
        SharedPreferences notificationStorage = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
        // This is the same preferences file as storage, opened again; it holds the map from caller
        // name to the list of message IDs.
        String notificationMapString = CallIdMapper.getString(notificationStorage, "missed_call_notifications", null);
        AppUtils.logDebugDetail("GsonUtility", "Putting caller id **call** and message id **" + messageId + "** into map");
        Map<String, ArrayList<Integer>> notificationMap;
        if (notificationMapString == null) {
            notificationMap = new HashMap<>();
        } else {
            Type type = new TypeToken<Map<String, ArrayList<Integer>>>() {}.getType();
            notificationMap = (Map<String, ArrayList<Integer>>) new Gson().fromJson(notificationMapString, type);
        }

        // Get existing message id map for the caller
        ArrayList<Integer> callerNotifications = notificationMap.get(callerName);
        // Entries are keyed by caller name rather than fromUid, so two numbers that share a name
        // share one count.
        if (callerNotifications == null) {
            callerNotifications = new ArrayList<>();
        }
        callerNotifications.add(messageId);
        notificationMap.put(callerName, callerNotifications);

        AppUtils.logDebugDetail("GsonUtility", "notification map: " + notificationMap.toString());
        notificationStorage.edit()
                .putString("missed_call_notifications", new Gson().toJson(notificationMap))
                .apply();

        // For example, a third missed call from "Ana" gives a list of three IDs, and the text
        // becomes "Ana (3)"; a first call shows just "Ana".
        int missedCallsCount = callerNotifications.size();
        String modifiedCallerName = callerName;
        if (missedCallsCount > 1) {
            modifiedCallerName = callerName + " (" + missedCallsCount + ")";
        }

        Intent callIntent = new Intent(context.getApplicationContext(), LinphoneActivity.class);
        callIntent.putExtra("starting_screen", "call_history");
        callIntent.setAction(Intent.ACTION_MAIN);
        callIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The fixed request code 222 with FLAG_UPDATE_CURRENT means all missed-call notifications
        // share one PendingIntent, which opens the call history screen.
        PendingIntent callIntentPending = PendingIntent.getActivity(context.getApplicationContext(), 222, callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Posts on the channel with ID "0"; this method does not create that channel.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context.getApplicationContext(), "0");
        notification.setSmallIcon(2131231375);
        notification.setContentTitle(title);
        notification.setContentText(modifiedCallerName);
        notification.setContentIntent(callIntentPending);
        notification.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

        notification.setCategory(Notification.CATEGORY_MISSED_CALL);
        notification.setAutoCancel(true);
        notification.setWhen(System.currentTimeMillis());
        notification.setDefaults(-1);
        // Each caller's UID forms its own group, and each notification marks itself as that
        // group's summary.
        notification.setGroup(fromUid);
        notification.setGroupSummary(true);
        notification.setVisibility(Notification.VISIBILITY_PRIVATE);
        notification.setPriority(2);
        Context applicationContext = context.getApplicationContext();
        NotificationManagerCompat helper = NotificationManagerCompat.from(applicationContext);
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // The notification ID is the caller name's hash, so a new missed call from the
                // same name replaces the earlier notification instead of stacking, and the "(n)"
                // count shows the total.
                helper.notify(callerName.hashCode(), notification.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logErrorDetail(TAG, "Error displaying missed call notification");
        }
    }

    /**
     * Posts the incoming call notification, unless one is already posted for this call ID or this number.
     * @param number the number that was sent in the PN, or the vanity number if it was a call back
     * @param callerName the recognized contact's name associated with the number
     * @param callId the call ID for the incoming call
     */
    public static void showIncomingCallNotification(Context context, String number, String callerName, String callId, boolean onlyAlertOnce) {

        AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", "Pre createNotificationChannel");
        String channelId = "CallChannel"; //Channel ID should never be changed or new channels will be created
        CharSequence channelName = context.getString(R.string.notification_channel_incoming_call);
        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification channel for Firebase call notifications");

        // The channel is rebuilt on every call. Android keeps the sound, vibration and light
        // settings of an existing channel, so changes made here only take effect on a fresh
        // install or a new channel ID.
        NotificationChannel serviceChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification - serviceChannel created");

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();
        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification - audioAttributes created");

        serviceChannel.enableLights(true);
        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification - enableLights");

        serviceChannel.setLightColor(Color.BLUE);
        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification - setLightColor");

        serviceChannel.enableVibration(true);
        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification - enableVibration");

        // Android reads the first value as a delay and then alternates on and off, so this gives
        // five one-second pulses over about ten seconds.
        long pattern[] = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
        serviceChannel.setVibrationPattern(pattern);
        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification - setVibrationPattern");

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        serviceChannel.setSound(sound, audioAttributes);
        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification - setSound");

        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification - context != null");
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification - manager built");
        manager.createNotificationChannel(serviceChannel);
        AppUtils.logDebugDetail("createNotificationChannel", "Creating notification - added serviceChannel to manager");

        AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", "Post createNotificationChannel");
        // Marks the messaging service as initialized once the channel exists.
        MyFirebaseMessagingService.initialized = true;
        AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", "Creating notification for " + number);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // The screen-bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the display on for an
        // incoming call even when the device is asleep.
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "Incoming Call:");

        // Turns screen on for 10 seconds
        mWakeLock.acquire(10000);

        AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g","Wakelock posted");

        AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", "before Contact.findContact " );
        // The contact may be null when the number matches nobody; the title logic below handles
        // that case.
        Contact contact = ContactUtility.findContact(number);
        AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", "after Contact.findContact " );

        // Build notification elements: Title, message, actions
        String title = context.getString(R.string.notification_incoming_call_title) + " ";
        // For example, number 5551234 gives " (5551234)", which is appended to a named title so
        // the number stays visible.
        String appendString = " (" + number + ")";

        //There is a case where contact can be Null
        if (contact == null) {
            AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", "contact is null");
        } else {
            AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", contact.toString());
        }

        // An explicit caller name wins over the contact lookup. With neither, the title uses the
        // formatted number.
        if (callerName != null && !callerName.equals("")) {
            // The prefix ends with a space, so a name "Ana" yields the prefix followed by "Ana
            // (5551234)".
            title = title + callerName;
            // The contains check avoids a doubled suffix when the name already ends with "
            // (5551234)".
            if (!title.contains(appendString)) {
                title = title + appendString;
            }
        } else if (contact != null) {
            title = title + contact.getFormattedName(context);
            if (!title.contains(appendString)) {
                title = title + appendString;
            }
        } else {
            title = title + PhoneFormatter.format(number);
        }
        AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", "callerName now " + callerName);
        String message = context.getString(R.string.notification_incoming_call_message);
        AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", "title now " + message);

        // Create notification intents
        AppUtils.logDebugDetail("MyConnection incomingCallIntent create step ", "0");
        Intent incomingCallIntent = new Intent(context, CallIncomingActivity.class);
        AppUtils.logDebugDetail("MyConnection incomingCallIntent create step ", "1");
        incomingCallIntent.putExtra("action", "ring");
        incomingCallIntent.putExtra("number", number);
        incomingCallIntent.putExtra("callername", callerName);
        incomingCallIntent.putExtra("callId", callId);
        AppUtils.logDebugDetail("MyConnection incomingCallIntent create step ", "2");
        incomingCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppUtils.logDebugDetail("MyConnection incomingCallIntent create step ", "3");
        // The request codes 1, 2 and 3 keep the ring, reject and answer PendingIntents separate;
        // with FLAG_UPDATE_CURRENT, an intent that reuses a code replaces the extras of the
        // earlier one.
        PendingIntent incomingCallIntentPending = PendingIntent.getActivity(context, 1, incomingCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent rejectCallIntent = new Intent(context, RejectCallReceiver.class);
        rejectCallIntent.putExtra("action", "reject");
        rejectCallIntent.putExtra("number", number);
        rejectCallIntent.putExtra("callername", callerName);
        rejectCallIntent.putExtra("callId", callId);
        rejectCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Reject goes to a broadcast receiver, so declining does not open any screen.
        PendingIntent rejectCallIntentPending = PendingIntent.getBroadcast(context, 2, rejectCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", "rejectPendingIntent created " );

        Intent answerCallIntent = new Intent(context, CallActivity.class);
        answerCallIntent.putExtra("action", "answer");
        answerCallIntent.putExtra("number", number);
        answerCallIntent.putExtra("callername", callerName);
        answerCallIntent.putExtra("callId", callId);
        answerCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent answerCallIntentPending = PendingIntent.getActivity(context, 3, answerCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AppUtils.logDebugDetail("MyConnection onShowIncomingCallUi", "[SMA-2095] answerCallIntent created " );



        AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g","Intents created for incoming call notification");

        // Build notification object
        int answerCallIcon = R.drawable.answer_call;
        // In a dark theme the green and red variants replace the default action icons.
        int rejectCallIcon = R.drawable.reject_call;
        if (ColorBlender.isDarkTheme(context)) {
            answerCallIcon = R.drawable.answer_call_green;
            rejectCallIcon = R.drawable.reject_call_red;
        }


        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId);
        notification.setSmallIcon(2131231375);
        notification.setContentTitle(message);
        // The fixed incoming-call message is the heading and the caller line built above is the
        // body.
        notification.setContentText(title);

        notification.setWhen(System.currentTimeMillis());

        notification.setColor(ContextCompat.getColor(context, R.color.green_status));
        notification.setPriority(2);
        notification.setCategory(Notification.CATEGORY_CALL);
        notification.setContentIntent(incomingCallIntentPending);
        notification.setChannelId(channelId);
        notification.setOngoing(true);
        notification.setDefaults(-1);
        // The time shown, together with the full-screen intent, lets the incoming screen launch
        // over the lock screen.
        notification.setShowWhen(true);
        // Tapping the notification runs the ring intent and dismisses the notification, while
        // setOngoing keeps the user from swiping it away.
        notification.setAutoCancel(true);
        notification.setOnlyAlertOnce(onlyAlertOnce);
        notification.setFullScreenIntent(incomingCallIntentPending, true);
        // The system removes the notification after 60 s, the same delay as the mode 0 task on
        // callTimeoutHandler.
        notification.setTimeoutAfter(60000);

        notification.addAction(answerCallIcon, context.getString(R.string.notification_answer_button_title), answerCallIntentPending);
        notification.addAction(rejectCallIcon, context.getString(R.string.notification_reject_button_title), rejectCallIntentPending);

        AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g","Notification built for incoming call");

        // Notification ID must be unique, so we just don't allow a notification if there is already one for the call ID.

        HashMap<String, String> pendingCallIds = MyConnection.pendingCallIds;
        AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g","ongoingCallNotificationNumbers currently size is " + pendingCallIds.size());
        AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g","ongoingCallNotificationNumbers currently is " + pendingCallIds.toString());

        AppUtils.logDebugDetail("MyConnection", "Call ID: " + callId + ", hash: " + CallIdMapper.toNotificationId(callId) + ", number: " + number);
        // Do not re-ring the phone for duplicate calls
        // Do not re-ring phone if the call notification has already been posted for this call ID, or for this number

        NotificationManagerCompat helper = NotificationManagerCompat.from(context);
        // FLAG_INSISTENT is set on the built Notification, so the ringtone repeats until the
        // notification is cancelled or opened.
        Notification notificationBuilt = notification.build();
        notificationBuilt.flags |= Notification.FLAG_INSISTENT;

        // This is the same call ID mapping that cancelAllCallNotifications uses, so both agree on
        // which notification belongs to a call.
        int notificationId = CallIdMapper.toNotificationId(callId);
        // The notification is posted only if permission is granted and neither this call ID nor
        // this number is already in pendingCallIds, so a second push for the same call does not
        // ring again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                && !pendingCallIds.containsValue(callId) && !pendingCallIds.containsKey(number)) {
            helper.notify(notificationId , notificationBuilt);
            // The number-to-call-ID entry is recorded only after a successful post; it is this
            // entry that blocks duplicates and lets the notification be cancelled later.
            pendingCallIds.put(number,callId);

            AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "onShowIncomingCallUi notificationManager.notify with call id " + callId + " and notification id " + notificationId );

            // This block runs only when settings exist and the "show_service_notification" flag is
            // false.
            if (AccountSettings.getInstance() != null && !AccountSettings.getInstance().getConfig().getBool("app", "show_service_notification" , false)) {
                Core core = CallManager.getCore();
                if (LinphoneService.isReady() && core != null && core.getCallsNb() == 0) {
                    CallCleanup.stopLinphoneService();
                } else if (CallCleanup.foregroundNotificationId == 0) {
                    // The first incoming-call notification becomes the service's foreground
                    // notification, and its ID is stored so later calls are posted normally.
                    CallCleanup.foregroundNotificationId = notificationId;
                    CallCleanup.startForeground(notificationId,notificationBuilt);
                } else {
                    helper.notify(notificationId, notificationBuilt);
                }
            }

            AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "Incoming call notification posted");

        }

        // The reject flag is reset whether or not a notification was posted.
        RejectCallReceiver.rejectInProgress = false;
    }


    public static boolean isAppInForeground() {
        // Foreground here requires both that the app is in the foreground and that it is
        // registered; either being false means false.
        boolean inForeground =  LinphoneService.appInForeground &&  LinphoneService.registered;
        AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "Application in foreground: " + LinphoneService.appInForeground + ", is registered: " + LinphoneService.registered + ", is in foreground: " + inForeground);
        return inForeground;
    }

    /**
     * Displays incoming call activity if foreground, or a notification if in background or locked.
     * @param context the context to launch the notification/activity from
     * @param number the number that was sent in the PN, or the vanity number if it was a call back
     * @param callerName the recognized contact's name associated with the number
     * @param callId the call ID for the incoming call
     */
    public static void onShowIncomingCall(Context context, String number, String callerName, String callId) {
        // The messaging service is marked active only when the app is not in the foreground.
        MyFirebaseMessagingService.active = !isAppInForeground();
        inForeground = isAppInForeground();

        if (LinphoneActivity.isInstantiated()) {
            LinphoneActivity linphoneActivity = LinphoneActivity.instance;
            Objects.requireNonNull(linphoneActivity);
            // The app counts as visible if the main activity isn't backgrounded or either call
            // screen is active; in that case the activity is started directly and no notification
            // is posted.
            if (!linphoneActivity.inBackground || CallIncomingActivity.isActive() || CallActivity.isActive()) {
                AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "MyConnection onShowIncomingCallUi App in foreground, directly starting CallIncomingActivity");

                RejectCallReceiver.rejectInProgress = false;
                if (CallActivity.isActive()) {
                    UnregisterState.getInstance().setUnregistered(false);

                    // Starting from the call activity's own context needs no NEW_TASK flag,
                    // because that context is an Activity.
                    Context callContext = CallActivity.activityContext;
                    Intent intent = new Intent(callContext, CallIncomingActivity.class);
                    intent.putExtra("number", number);
                    callContext.startActivity(intent);
                    AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "Starting incoming call activity via call activity method");
                    return;
                } else {
                    UnregisterState.getInstance().setUnregistered(false);

                    AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "Starting incoming call activity via explicit intent");
                    // The supplied context may not be an Activity, so NEW_TASK is required to
                    // start the activity from it.
                    Intent intent = new Intent(context, CallIncomingActivity.class);
                    intent.putExtra("number", number);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }
        }

        AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "Showing incoming call notification or starting incoming call activity");

        // Passing false lets the notification alert each time it is posted.
        CallNotificationUtility.showIncomingCallNotification(context, number, callerName, callId, false);
        AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "startRunnableTasks...");

        // The three runnables are scheduled only on the notification path, and removeCallHandlers
        // is the one place that cancels them.
        callTimeoutHandler.postDelayed(new CallNotificationRunnable(context, 0), 60000);
        delayedTaskHandler.postDelayed(new CallNotificationRunnable(context, 1), MyConnection.timeoutMillis);
        cleanupHandler.postDelayed(new CallNotificationRunnable(context, 2), 5000);
    }


}
