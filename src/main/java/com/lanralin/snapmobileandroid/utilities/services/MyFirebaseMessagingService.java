package com.lanralin.snapmobileandroid.utilities.services;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.NotificationCompat.MessagingStyle;
import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.NotificationCompat.MessagingStyle.Message;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.NotificationCompat.WearableExtender;

import androidx.core.content.ContextCompat;

import androidx.core.content.LocusIdCompat;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import app.util.CallIdMapper;

import io.socket.client.Socket;


import app.activity.listeners.CallManager;
import app.call.listeners.StackTraceCompressor;
import app.chat.tasks.ChatTaskRunner;
import app.logging.AppUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.api.ApiClient;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import app.callhistory.Contact;
import app.callhistory.DirectoryFilter;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import callservice.ServiceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telecom.Connection;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.IconCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ContactConverters;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.CallNotificationUtility;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Message ids already handled by handleChatPush or handleSmsPush, shared by every caller in
     * the process because the map is static. An id is added before the mute check and is never
     * removed in this class, so the same id is skipped on later pushes unless the caller passes
     * ignoreDuplicateMessage.
     */
    public static final HashMap<String, Boolean> processedMessageIds = new HashMap<String, Boolean>();
    /**
     * Per-session history of the messages shown so far, keyed by session id. Both notification
     * builders append to it and then rebuild the MessagingStyle from the whole list, so each
     * repost of a session's notification shows every earlier entry. sendMessageNotification also
     * uses it to skip a text that is already listed. Nothing in this class clears it.
     */
    public static final HashMap<String, ArrayList<Message>> messagesBySession = new HashMap<String, ArrayList<Message>>();
    /**
     * Sender label for missed-call notifications, computed on the first missed call and then
     * reused for every later one while the process lives.
     */
    public static String cachedDisplayName;
    public static boolean initialized = false;
    public static boolean active = false;
    /**
     * A single worker thread, so NotificationTask runnables submitted by the chat and SMS handlers
     * run one at a time in submission order and off the caller's thread.
     */
    public static final ScheduledExecutorService notificationExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set on each call push to whether the app was both in the foreground and registered at that
     * moment.
     */
    public boolean inForegroundWhenCallReceived = true;


    @Override
    public final void onCreate() {
        AppUtils.logDebugDetail("Firebase Messaging", "onCreate");
    }


    /**
     * Work runs in a fixed order: log and priority dump, logged-in gate, Crashlytics user id,
     * session reload, then one branch chosen by the data payload. The branches are checked in this
     * order: alert "call", type "chat"/"chat-media", type "sms"/"mms", alert "cancel", alert
     * "token_refresh". A data payload matching none of them is ignored.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        AppUtils.logDebugDetail("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        AppUtils.logDebugDetail("MyFirebaseMsgService", remoteMessage.toString());
        // Maps the original priority to 1 for high, 2 for normal and 0 for anything else, only for
        // the log line.
        AppUtils.logDebugDetail("MyFirebaseMsgService", "Original priority: " + (
                remoteMessage.getOriginalPriority() == RemoteMessage.PRIORITY_HIGH ? 1 :
                        remoteMessage.getOriginalPriority() == RemoteMessage.PRIORITY_NORMAL ? 2 : 0
        ) + ", Priority: " + remoteMessage.getPriority());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing logged_in key counts as logged in, so pushes are processed until the flag is
        // explicitly stored as false.
        boolean logged_in = CallIdMapper.getBoolean(preferences, "logged_in", true);
        AppUtils.logDebugDetail("MyFirebaseMsgService", "logged_in: " + logged_in);
        if (!logged_in) return;

        //if received, user should still be logged in. Ensure current prefs are read
        String uId = UserSession.getSubscriberUser() + "@" + UserSession.getDomain() + "@" + UserSession.getServerName();
        // uId joins user, domain and server with "@", for example user 1001 on domain d and server
        // s gives "1001@d@s".
        AppUtils.logInfoDetail("MyFirebaseService", "Crashlytics onMessageReceived uId=" + uId);

        // The Crashlytics user id is left unchanged while no subscriber user is known.
        if (!UserSession.getSubscriberUser().equals("")) {
            FirebaseCrashlytics.getInstance().setUserId(uId);
        }

        // The reload happens after uId is built, so the Crashlytics id above reflects the
        // UserSession state from before this reload, while everything below reads the reloaded
        // user.
        UserSession.instance = AppPrefsUtils.loadUser(this);

        // Only the data payload drives behaviour; the notification payload at the end is just
        // logged.
        if (remoteMessage.getData().size() > 0) {
            // Map.getOrDefault needs Java 8 collection APIs, available from Android API 24.
            String msg = String.format("%s - %s - %s", "onMessageReceived", remoteMessage.getData().getOrDefault("alert", null), remoteMessage.getData());
            FirebaseCrashlytics.getInstance().log(msg);

            AppUtils.logDebugDetail("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            String alert = remoteMessage.getData().getOrDefault("alert", null);
            // containsKey is checked first so that equals is only called on a value that is
            // present.
            if (remoteMessage.getData().containsKey("alert") && alert.equals("call")) {
                // Handle call notifications
                AppUtils.logDebugDetail("MyFirebaseMsgService", "registerToLinphone");
                AppUtils.logDebugDetail("MyFirebaseMsgService", "Looper.prepare()");
                try {
                    // Looper.prepare throws a RuntimeException when the current thread already has
                    // a Looper, so the catch lets a second or later call push on the same thread
                    // continue.
                    Looper.prepare();
                } catch (Exception e) {
                    AppUtils.logErrorDetail("MyFirebaseMsgService", "Looper.prepare() failed but caught");
                }

                // Creates and starts the calling core only when none exists yet; after this the
                // core is fetched again because creation may still have left it null.
                if (CallManager.getCore() == null) {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "registerToLinphone: Creating LinphoneManager");
                    CallManager.createAndStart(this, true);
                } else {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "registerToLinphone: LinphoneManager.createAndStart lc != null ");
                }

                Core lc = CallManager.getCore();
                if (lc == null) {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "LinphoneManager still null");
                } else {
                    // The account parameters are cloned, changed and set back instead of being
                    // edited in place. If the core has no default account, requireNonNull throws
                    // and the rest of the call handling does not run.
                    AccountParams params = Objects.requireNonNull(lc.getDefaultAccount()).getParams().clone();
                    // Re-enabling registration sends a new SIP registration so the server can
                    // deliver the call that this push announces; an account already registering is
                    // left alone.
                    if (!params.isRegisterEnabled()) {
                        params.setRegisterEnabled(true);
                        Objects.requireNonNull(lc.getDefaultAccount()).setParams(params);
                        AppUtils.logDebugDetail("MyFirebaseMsgService", "New Registration sent");
                    } else {
                        AppUtils.logDebugDetail("MyFirebaseMsgService", "Register enabled Already");
                    }
                }

                // Service start rules: ready and locked does nothing, ready and unlocked starts
                // the service again, not ready starts it.
                if (LinphoneService.isReady()) {
                    boolean isAppInForeground = CallNotificationUtility.inForeground;
                    boolean keyguardLocked = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
                    AppUtils.logDebugDetail("com.lanralin.snapmobileandroid.utilities.g", "Is device locked: " + keyguardLocked);

                    if (keyguardLocked) {
                        AppUtils.logDebug("Linphone service is ready , proceed ahead....");
                    } else {
                        AppUtils.logDebug("Start Linphone service because it's not ready");
                        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class);
                        startService(intent);

                    }
                } else {
                    AppUtils.logDebug("Start Linphone service because it's not ready");
                    Intent intent = new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class);
                    startService(intent);

                }

                AppUtils.logDebugDetail("Call notification payload", remoteMessage.getData().toString());

                AppUtils.logWarnDetail("MyFirebaseMsgService", "handleIncomingCall start of method");
                // Without RECORD_AUDIO the call is never posted to Telecom; the else-if branch
                // below only logs.
                boolean canRecordAudio = this.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, this.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                AppUtils.logDebugDetail("MyFirebaseMsgService", "canRecordAudio " + canRecordAudio);

                // Counts as foreground only when the app is visible and the service is registered;
                // either flag alone gives false.
                boolean isInForeground = LinphoneService.appInForeground && LinphoneService.registered;
                AppUtils.logDebugDetail("MyFirebaseMsgService", "isInForeground: " + isInForeground);
                this.inForegroundWhenCallReceived = isInForeground;

                AppUtils.logDebugDetail("MyFirebaseMsgService", "inForegroundWhenCallReceived " + this.inForegroundWhenCallReceived);
                // This cast assumes the FCM data map is an ArrayMap instance. Any other Map
                // implementation throws ClassCastException here.
                ArrayMap data = (ArrayMap) remoteMessage.getData();
                AppUtils.logDebugDetail("MyFirebaseMsgService", "handleIncomingCall data = " + data.toString());

                // callId may be absent from the payload; a null value is replaced by the caller
                // number further down.
                String callId = (String) data.getOrDefault("callId", null);
                AppUtils.logDebugDetail("MyFirebaseMsgService", "callId = " + callId);

                // Latency logging only. For example push time 1000000 and arrival 1003500 log 3
                // seconds, because integer division drops the remaining 500 ms. A non-numeric
                // timestamp_push is caught and only skips the log.
                if (data.containsKey("timestamp_push")) {
                    try {
                        String pushTimeString = (String) data.getOrDefault("timestamp_push", null);
                        long pushTime = Long.parseLong(pushTimeString);
                        Date pushDate = new Date();
                        pushDate.setTime(pushTime);
                        long arrivalTime = System.currentTimeMillis();
                        Date arrivalDate = new Date();
                        arrivalDate.setTime(arrivalTime);
                        String readable = "Firebase push for call id " + callId + " sent from ns-api at " + pushDate + " (" + pushTime + " ms) and received by SMA at " + arrivalDate + " (" + arrivalTime + " ms)";
                        AppUtils.logDebugDetail("MyFirebaseMsgService", "Firebase performance readable string: " + readable);
                        AppUtils.logDebugDetail("MyFirebaseMsgService", "Firebase performance seconds: " + ((arrivalTime - pushTime) / 1000));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A call with no id can never count as cancelled, since isCallCancelled is only
                // asked when the id is non-null.
                boolean hasBeenCancelled = callId != null && isCallCancelled(this, callId);

                AppUtils.logDebugDetail("hasBeenCancelled ", hasBeenCancelled ? "yes" : "no");

                // Three outcomes: allowed and not cancelled posts the call; missing audio
                // permission only logs; cancelled drops the call and clears its record.
                if (canRecordAudio && !hasBeenCancelled) {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "proceeding through !inForegroundWhenCallReceived && canRecordAudio && !hasBeenCancelled");


                    // DOZE CHECKS

                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // Power manager state is logged for diagnosing delayed pushes; the SDK checks
                    // keep the API 33 and API 34 methods from being called on older systems, where
                    // a fixed text is logged instead.
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "POWERMANAGER DATA DUMP");
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Is ignoring battery optimizations (true means app can avert Doze mode) : " + pm.isIgnoringBatteryOptimizations(this.getPackageName()));
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Is in power save mode: " + pm.isPowerSaveMode());
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Is device idle: " + pm.isDeviceIdleMode() + ", is device light idle: " +
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? pm.isDeviceLightIdleMode() : "false, not Android 33+"));

                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Is exempt from low power standby: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? pm.isExemptFromLowPowerStandby() : "false, not Android 34+"));
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Is low power standby enabled: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? pm.isLowPowerStandbyEnabled() : "false, not Android 33+"));

                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Is interactive: " + pm.isInteractive());
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "END POWERMANAGER DATA DUMP");

                    // Both values may be null when the push omits them.
                    String from = (String) data.getOrDefault("phonenumber", null);
                    String fromDisplayName = (String) data.getOrDefault("callername", null);

                    // Falling back to the number gives the connection lookup, notification and
                    // Telecom extras a non-null id.
                    if (callId == null) {
                        AppUtils.logDebugDetail("MyFirebaseMsgService", "callId is null here, is this ok? setting to phoneNumber value");
                        callId = from;
                    }
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Actual telephony values, number: " + from + ", caller name: " + fromDisplayName + ", call id: " + callId);
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "pre createTelephonyConnection");
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "createTelephonyConnection -- number: " + from + ", caller name: " + fromDisplayName + ", call id: " + callId);

                    // Name resolution order: push caller name, then the matching contact's
                    // formatted name, then the raw number. For example an empty callername with no
                    // contact for 1002 gives "1002".
                    String displayName = fromDisplayName;
                    if (fromDisplayName == null || fromDisplayName.equals("")) {
                        AppUtils.logDebugDetail("MyFirebaseMsgService", "Pre  ContactUtility.findContact " + from);
                        Contact c = ContactUtility.findContact(from);
                        AppUtils.logDebugDetail("MyFirebaseMsgService", "Post  ContactUtility.findContact " + from);
                        if (c != null) {
                            displayName = c.getFormattedName(this);
                        }
                    }

                    if (displayName == null || displayName.equals("")) {
                        displayName = from;
                    }

                    AppUtils.logDebugDetail("MyFirebaseMsgService", "createTelephonyConnection  displayName=" + displayName);

                    // An existing connection for this id or number is moved back to initialized
                    // and ringing and kept in VoIP audio mode, and no second call is created.
                    Connection request = MyConnectionList.findConnection(callId, from);


                    if (request != null) {
                        request.setInitialized();
                        request.setRinging();
                        request.setAudioModeIsVoip(true);
                        AppUtils.logDebugDetail("MyFirebaseMsgService", "There is already a connection with this address with call ID " + callId + "pattern, aborting...");
                    } else {
                        if (CallManager.hasTelephonyConnection(from, callId))    //double check that there isn't already an existing telephony connection for this call
                        {
                            AppUtils.logDebugDetail("MyFirebaseMsgService", "There is already an existing telephony connection for this call, likely posted in LinphoneManager. NOT adding call to telephony system.");
                        } else {
                            // The incoming-call notification is shown before the call is added to
                            // Telecom, and is shown even when the Telecom step below is skipped.
                            CallNotificationUtility.onShowIncomingCall(this, from, fromDisplayName, callId);

                            // Telecom is only asked to add the call while LinphoneActivity has no
                            // instance; otherwise only the notification above is shown.
                            if (!LinphoneActivity.isInstantiated()) {
                                // The caller number becomes an opaque "sip:" URI, for example
                                // "1002" becomes sip:1002.
                                Uri address = Uri.fromParts("sip", from, null);

                                Bundle extras = new Bundle();
                                TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);

                                // getOrCreatePhoneAccount searches for or registers the
                                // self-managed account that points at MyConnectionService.
                                PhoneAccount phoneAccount = getOrCreatePhoneAccount(this);
                                PhoneAccountHandle phoneAccountHandle = phoneAccount != null ? phoneAccount.getAccountHandle() : new PhoneAccountHandle(new ComponentName(this, MyConnectionService.class), "Acme Voice");


                                extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, address);
                                extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);

                                // These extras travel through Telecom to the connection service
                                // inside the incoming call request. EXTRA_CALLER_NAME holds the
                                // resolved name, while EXTRAS_PUSH_CALLERNAME keeps the raw push
                                // value, which may be null or empty.
                                Bundle myExtras = new Bundle();
                                myExtras.putString("EXTRA_CALLER_NAME", displayName);
                                myExtras.putString("EXTRA_CALLER_NUMBER", from);
                                myExtras.putString("EXTRAS_PUSH_CALLERNAME", fromDisplayName);
                                myExtras.putString("EXTRAS_CALL_ID", callId);
                                myExtras.putBoolean("PUSH_CALL", true);

                                extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, myExtras);


                                // Telecom then asks the ConnectionService behind the handle to
                                // create the incoming connection; nothing further is done here.
                                tm.addNewIncomingCall(phoneAccountHandle, extras);
                                AppUtils.logDebugDetail("MyFirebaseMsgService", "Call passed to telephony system with extras: " + extras);
                            }
                        }
                    }

                    AppUtils.logDebugDetail("MyFirebaseMsgService", "post createTelephonyConnection");


                } else if (!canRecordAudio) {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "handleIncomingCall - canRecordAudio is false");
                } else if (hasBeenCancelled) {
                    // The cancel arrived just before this call push, so the call is dropped and
                    // its stored record is removed, so that a later push with the same id is not
                    // blocked by it.
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "This callId came in before the actual call -- aborting");
                    updateCallIdSet(this, callId, false);
                } else {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "handleIncomingCall - LinphoneService.inForeground is true");
                }

            } else if (remoteMessage.getData().containsKey("type") && (remoteMessage.getData().getOrDefault("type", null).equals("chat") || remoteMessage.getData().getOrDefault("type", null).equals("chat-media"))) {
                // Handle chat message notifications
                handleChatPush(this, remoteMessage.getData(), false);
            } else if (remoteMessage.getData().containsKey("type") && (remoteMessage.getData().getOrDefault("type", null).equals("sms") || remoteMessage.getData().getOrDefault("type", null).equals("mms"))) {
                // Handle SMS message notifications
                handleSmsPush(this, remoteMessage.getData(), false);
            } else if (remoteMessage.getData().containsKey("alert") && remoteMessage.getData().getOrDefault("alert", null).equals("cancel")) {
                // Cancel path: the call id and number come from the push, and missed_call "1"
                // means the caller hung up unanswered.
                String cancelCallId = remoteMessage.getData().getOrDefault("callId", null);

                String calledNumber = remoteMessage.getData().getOrDefault("number", null);
                boolean missedCall = false;
                if (remoteMessage.getData().containsKey("missed_call")) {
                    missedCall = Objects.requireNonNull(remoteMessage.getData().getOrDefault("missed_call", null)).equals("1");
                }
                AppUtils.logDebugDetail("MyFirebaseMsgService", "Cancellation push received with call ID: " + cancelCallId);
                //if the incoming call screen is showing, stop ringing and close it
                if (CallIncomingActivity.isActive()) {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "CallIncomingActivity instantiated, finishing");
                    CallIncomingActivity.activeInstance.stopRinging2();
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "handleCancelCallNotification CallIncomingActivity.instance().stopRinging()");
                    CallIncomingActivity.activeInstance.finish();
                } else {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "handleCancelCallNotification !CallIncomingActivity.isInstantiated()");
                }

                // With an id, only this call is cleared: its notification, every older pending
                // entry whose value equals the id, the pending entry and the connection objects.
                if (cancelCallId != null) {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Specific call ID received, cancelling this call only");
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Rejecting incoming call notification for call id " + cancelCallId);
                    NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
                    notificationHelper.cancel(CallIdMapper.toNotificationId(cancelCallId));
                    // Entries are removed through the iterator so that changing
                    // olderPendingCallIds during the scan does not throw
                    // ConcurrentModificationException.
                    Iterator<String> olderKeys = ((Set<String>) MyConnection.olderPendingCallIds.keySet()).iterator();
                    while (olderKeys.hasNext()) {
                        String key = olderKeys.next();
                        if (((String) MyConnection.olderPendingCallIds.get(key)).equals(cancelCallId)) {
                            notificationHelper.cancel(CallIdMapper.toNotificationId(key));
                            olderKeys.remove();

                            // Each older entry that matched has its notification cancelled and its
                            // connection removed by the older key, not by the cancelled id.
                            MyConnectionList.removeConnection(key, "");
                        }
                    }

                    MyConnection.pendingCallIds.remove(cancelCallId);
                    MyConnectionList.removeConnection(cancelCallId, "");


                    // Records "id,now" so a call push for this id that arrives less than one
                    // second later is treated as cancelled by isCallCancelled.
                    updateCallIdSet(this, cancelCallId, true);
                } else {
                    // Without an id, every pending call is cleared. Notification ids come from the
                    // values of pendingCallIds but from the keys of olderPendingCallIds, and no
                    // cancellation record is written.
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Invalid call id provided, cancelling all calls");
                    NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
                    for (String key : (Set<String>) MyConnection.pendingCallIds.keySet()) {
                        AppUtils.logDebugDetail("MyFirebaseMsgService", "Rejecting incoming call notification for call id " + (String) MyConnection.pendingCallIds.get(key));
                        notificationHelper.cancel(CallIdMapper.toNotificationId((String) MyConnection.pendingCallIds.get(key)));
                    }
                    for (String key : (Set<String>) MyConnection.olderPendingCallIds.keySet()) {
                        AppUtils.logDebugDetail("MyFirebaseMsgService", "Rejecting incoming call notification for call id " + key);
                        notificationHelper.cancel(CallIdMapper.toNotificationId(key));
                    }
                    MyConnection.pendingCallIds.clear();
                    MyConnection.olderPendingCallIds.clear();
                }

                // Runs for both the single-call and all-calls cases.
                ServiceManager.getInstance().reset();
                UserSession.instance.unusedListL.clear();

                // The missed-call notification only appears when the cancel push says missed_call
                // is "1".
                if (missedCall) {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "CANCEL push says that call was missed, showing missed call notification");
                    String title = getString(R.string.new_missed_call);

                    // The label is built only once per process: the formatted contact name if a
                    // contact is found, otherwise the call center string resource.
                    if (cachedDisplayName == null || cachedDisplayName.equals("")) {
                        if (ServerContact.regularContacts == null || ServerContact.regularContacts.isEmpty()) {
                            // Contacts are loaded from stored preferences when the cached list is
                            // empty, before the lookup below.
                            AppPrefsUtils.loadContacts(this);
                        }

                        Contact c = ContactUtility.findContact(null);
                        if (c != null) {
                            cachedDisplayName = PhoneFormatter.format(c.getFormattedName(this));
                        } else {
                            cachedDisplayName = getString(R.string.snap_call_center);
                        }
                    }

                    String text = getString(R.string.you_have_missed_a_call) + " " + cachedDisplayName;
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Missed call notification, title: " + title + ", message: " + text + ", from uid: " + null + ", call id: " + cancelCallId);
                    CallNotificationUtility.showMissedCallNotification(this, title, text, null, cancelCallId);
                } else {
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "CANCEL push says that call was NOT missed, not displaying a notification");
                }

            } else if (remoteMessage.getData().containsKey("alert") && remoteMessage.getData().getOrDefault("alert", null).equals("token_refresh")) {
                AppUtils.logDebugDetail("MyFirebaseMsgService", "Refreshing auth tokens in VolleyUtility");
                // A token_refresh push only refreshes the tokens; no notification is shown.
                VolleyUtility.refreshTokens(this, false);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            AppUtils.logDebugDetail("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Each stored entry has the form "callId,millis" as written by updateCallIdSet. The first
     * entry that contains callId as a substring is taken, and the text after its first comma is
     * parsed as the time. The result is true only when that time is not in the future and lies
     * less than 1000 ms before now. For example, an entry "42,10000" checked at 10600 gives 600
     * ms, so the call counts as cancelled; checked at 11200 it gives 1200 ms and does not. With no
     * list or no matching entry the result is false.
     */
    public static boolean isCallCancelled(Context c, String callId) {
        SharedPreferences preferences = c.getSharedPreferences(c.getString(R.string.my_Preferences), MODE_PRIVATE);
        // A missing call_id key reaches the parser as null; a null result skips the scan.
        ArrayList<String> callIdIdSet = ContactConverters.parseList(CallIdMapper.getString(preferences, "call_id", null));

        String foundCallId = null;

        if (callIdIdSet != null) {
            for (String id : callIdIdSet) {
                if (id.contains(callId)) {
                    foundCallId = id;
                    break;
                }
            }
        }

        if (foundCallId == null) {
            return false;
        } else {
            // Everything after the first comma is parsed, so an entry whose time part is not a
            // number makes parseLong throw.
            String timeStampString = foundCallId.substring(foundCallId.indexOf(",") + 1);
            long timestamp = Long.parseLong(timeStampString);

            long currentTimestamp = System.currentTimeMillis();

            boolean hasBeenCancelled = (timestamp <= currentTimestamp) && (currentTimestamp - timestamp) < 1000;    //a cancel signal that came through less than 1 second before the current time, aka the actual incoming call
            AppUtils.logDebugDetail("MyFirebaseMsgService", "Call ID: " + callId + " has been cancelled: " + hasBeenCancelled + " in set " + callIdIdSet.toString());
            return hasBeenCancelled;
        }
    }

    @Override
    public final void onDestroy() {
        AppUtils.logDebugDetail("MyFirebaseMsgService", "onDestroy");
        super.onDestroy();
    }

    /**
     * Stores the new token under firebase_id in the default preferences, then hands it to a
     * ChatTaskRunner on LinphoneActivity.executor.
     */
    @Override
    public final void onNewToken(String token) {
        AppUtils.logDebugDetail("MyFirebaseMsgService", "Firebase Debug onNewToken called! Token: " + token);

        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        preferencesEditor.putString("firebase_id", token);
        preferencesEditor.apply();

        AppUtils.logDebugDetail("MyFirebaseMsgService", "Refreshed token: " + token);
        LinphoneActivity.executor.submit(new ChatTaskRunner(token, this, 18 ));
    }

    /**
     * Gates, in order: the UI config for chat, the per-user chat preference, the duplicate check,
     * then UserSession.isChatEnabled. The message id is marked as processed only after all four
     * pass, and before the mute check. The mute check makes a blocking server request, so the
     * caller must not be on the main thread. A chat push passes 0 as the first constructor
     * argument of the notification objects, where handleSmsPush passes 1.
     */
    public static void handleChatPush(Context context, Map<String, String> data, boolean ignoreDuplicateMessage) {
        if (!UserSession.getUiConfigBoolean(context, "MOBILE_ANDROID_CHAT_ENABLED", true)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.my_Preferences), MODE_PRIVATE);
        // The chat-enabled preference defaults to true when it is not stored.
        boolean enabled = CallIdMapper.getBoolean(preferences, context.getString(R.string.prefix_chat_enabled), true);
        String session_id = data.get("session_id");
        String timestamp = data.get("timestamp");
        // The name always starts with " @ ". For example session_name "Team" gives " @ Team";
        // without session_name, remote_names "1002" gives " @ 1002"; with neither it stays " @ ".
        String session_name = data.containsKey("session_name") ? " @ " + data.get("session_name") : " @ ";

        if (!data.containsKey("session_name") && data.containsKey("remote_names")) {
            session_name = " @ " + data.get("remote_names");
        }

        if (!enabled) {
            AppUtils.logDebugDetail("Firebase", "chat disabled, skipping notification");
            return;
        }

        //this block checks to see if message ID was already received
        String message_id = data.get("id");
        AppUtils.logDebugDetail("MyFirebaseMessagingService", "Message ID: " + message_id);


        // ignoreDuplicateMessage lets a caller post an already handled id again, for example to
        // re-show it.
        if (processedMessageIds.containsKey(message_id) && !ignoreDuplicateMessage) {
            AppUtils.logDebugDetail("Firebase", "MessageMap contains this ID. skipping.");
            return;
        }

        AppUtils.logDebugDetail("Firebase", "MessageMap does not contain this ID. continuing.");

        if (!UserSession.isChatEnabled(context)) {
            AppUtils.logDebugDetail("Firebase", "User chat disabled, skipping notification");
            return;
        }

        // Marking happens before the mute check, so a message in a muted session is still
        // remembered and is skipped if it arrives again.
        processedMessageIds.put(message_id, true);

        // The sender is from_uid with any domain part cut off, for example "1001@dom" gives
        // "1001".
        String fromNum = data.get("from_uid");
        if (fromNum.contains("@")) {
            fromNum = fromNum.substring(0, fromNum.indexOf("@"));
        }

        //check if the session was muted. if true, don't perform actions
        if (isSessionMuted(context, session_id)) return;

        // If the bubble screen is open on this same session, its message list is refreshed
        // alongside the notification.
        if (data.containsKey("session_id") && ChatAndSmsDetailsBubbleActivity.instance != null) {
            String msgSessionId = data.get("session_id");
            if (msgSessionId != null && msgSessionId.equals(ChatAndSmsDetailsBubbleActivity.sessionId)) {
                ChatAndSmsDetailsBubbleActivity.refreshMessages(true);
            }
        }

        //load contacts to ensure they're loaded. slower than cached, but faster than network loading
        if (ServerContact.regularContacts == null || ServerContact.regularContacts.isEmpty()) {
            AppPrefsUtils.loadContacts(context);
        }

        // The sender label is the contact's formatted name when a contact matches, otherwise the
        // formatted number.
        String from = "";
        Contact c = ContactUtility.findContact(fromNum);
        if (c == null) {
            from = PhoneFormatter.format(fromNum);
        } else {
            from = c.getFormattedName(context);
        }

        // For chat-media the text becomes "New image" when media_type contains "image" and "New
        // video" for any other media type; plain chat uses the push text.
        String message = ((String) data.get("type")).equals("chat-media") ? "New " + (((String) data.get("media_type")).contains("image") ? "image" : "video") : data.get("text");
        // With a non-empty avatar URL and the avatar setting on, the image load runs first and the
        // placeholder and fallback objects carry everything needed to post; otherwise a
        // NotificationTask is queued on the single notification thread.
        if (c != null && c.getAvatarUrl() != null && !c.getAvatarUrl().equals("") && AppUtils.isGravitarEnabled(context)) {
            ImageLoadRequest request = new ImageLoadRequest(context);
            request.requestId = 0;
            request.path = c.getAvatarUrl();
            request.placeholder = new NotificationPlaceholder(0, context, session_name, from, message, session_id, fromNum, timestamp, data);
            request.fallbackIndicator = new NotificationImageTarget(0, context, session_name, from, message, session_id, fromNum, timestamp, data);
            AppUtils.loadImage(request);
        } else {
            NotificationTask runnable = new NotificationTask(0, context, session_name, from, message, session_id, fromNum, timestamp, data);
            notificationExecutor.submit(runnable);
        }
    }

    /**
     * Same flow as handleChatPush with three differences: only the UI config gate applies, the
     * sender comes from from_num, and the open bubble is refreshed only while its socket is absent
     * or disconnected. The first constructor argument of the notification objects is 1 instead of
     * 0.
     */
    public static void handleSmsPush(Context context, Map<String, String> data, boolean ignoreDuplicateMessage) {
        if (!UserSession.getUiConfigBoolean(context, "MOBILE_ANDROID_CHAT_ENABLED", true)) {
            return;
        }

        String session_id = data.get("session_id");
        String message_id = data.get("id");
        String timestamp = data.get("timestamp");

        // Session label rules match handleChatPush: " @ " plus session_name, else remote_names,
        // else just " @ ".
        String session_name = data.containsKey("session_name") ? " @ " + data.get("session_name") : " @ ";
        if (!data.containsKey("session_name") && data.containsKey("remote_names")) {
            session_name = " @ " + data.get("remote_names");
        }

        //this block checks to see if message ID was already received
        if (processedMessageIds.containsKey(message_id) && !ignoreDuplicateMessage) {
            AppUtils.logDebugDetail("Firebase", "MessageMap contains this ID. skipping.");
            return;
        } else {
            AppUtils.logDebugDetail("Firebase", "MessageMap does not contain this ID. continuing.");
        }
        // The id is marked before the mute check, so muted messages are also remembered as
        // processed.
        processedMessageIds.put(message_id, true);

        String fromNum = data.get("from_num");
        if (fromNum.contains("@")) {
            fromNum = fromNum.substring(0, fromNum.indexOf("@"));
        }

        //check if the session was muted. if true, don't perform actions
        if (isSessionMuted(context, session_id)) return;

        // The refresh is skipped while the bubble's socket is connected.
        if (data.containsKey("session_id") && ChatAndSmsDetailsBubbleActivity.instance != null) {
            Socket socket = ChatAndSmsDetailsBubbleActivity.socket;
            if (socket == null || !socket.connected()) {
                String msgSessionId = data.get("session_id");
                if (msgSessionId != null && msgSessionId.equals(ChatAndSmsDetailsBubbleActivity.sessionId)) {
                    ChatAndSmsDetailsBubbleActivity.refreshMessages(true);
                }
            }
        }

        //load contacts to ensure they're loaded. slower than cached, but faster than network loading
        if (ServerContact.regularContacts == null || ServerContact.regularContacts.isEmpty()) {
            AppPrefsUtils.loadContacts(context);
        }

        String from = "";
        Contact c = ContactUtility.findContact(fromNum);
        if (c == null) {
            from = PhoneFormatter.format(fromNum);
        } else {
            from = c.getFormattedName(context);
        }

        // For mms the text becomes "New image" or "New video" from media_type; an sms uses the
        // push text.
        String message = ((String) data.get("type")).equals("mms") ? "New " + (((String) data.get("media_type")).contains("image") ? "image" : "video") : data.get("text");
        if (c != null && c.getAvatarUrl() != null && !c.getAvatarUrl().equals("") && AppUtils.isGravitarEnabled(context)) {
            ImageLoadRequest request = new ImageLoadRequest(context);
            request.requestId = 0;
            request.path = c.getAvatarUrl();
            request.placeholder = new NotificationPlaceholder(1, context, session_name, from, message, session_id, fromNum, timestamp, data);
            request.fallbackIndicator = new NotificationImageTarget(1, context, session_name, from, message, session_id, fromNum, timestamp, data);
            AppUtils.loadImage(request);
        } else {
            NotificationTask runnable = new NotificationTask(1, context, session_name, from, message, session_id, fromNum, timestamp, data);
            notificationExecutor.submit(runnable);
        }
    }

    /**
     * Asks the server for the user's message sessions and returns true only when the entry with
     * this session id has muted equal to "yes". A failed request or an unparseable response
     * returns false, so the notification goes ahead. A JSON error on any entry stops the scan and
     * also returns false. A null or empty session id returns true without any request.
     */
    public static boolean isSessionMuted(Context context, String sessionId) {
        // check if session was muted server-side
        if (sessionId != null && !sessionId.equals("")) {
            // The access token is loaded from the encrypted preferences only when none is held in
            // memory; if the secure store is unavailable the token stays as it was.
            if (ApiClient.accessToken == null || ApiClient.accessToken.equals("")) {
                EncryptedSharedPreferences keyStore = CallIdMapper.getSecurePreferences(context);
                if (keyStore != null) {
                    ApiClient.accessToken = CallIdMapper.getString(keyStore, "accesstoken", "");
                }
            }

            String params = "object=messagesession&action=read&format=json&domain=" + UserSession.getDomain() + "&user=" + UserSession.getSubscriberUser();

            JSONArray jsonArray;
            try {
                // The request is synchronous and blocks the calling thread until it returns or
                // times out.
                StackTraceCompressor listener = new StackTraceCompressor(-1, 4);
                String messageSessionResponse = ApiClient.requestWithParams(UserSession.instance.apiBaseUrl, params, listener, 12000, 40000, true, VolleyUtility.getUserAgent(context));
                jsonArray = new JSONArray(messageSessionResponse);
            } catch (Exception e) {
                return false;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // get returns the raw JSON value, so the match holds only when session_id is
                    // stored as a string equal to sessionId.
                    if (jsonObject.get("session_id").equals(sessionId)) {
                        String s = jsonObject.getString("muted");
                        AppUtils.logDebugDetail("Message Session Muted", s);
                        return s.equals("yes");

                    }
                } catch (JSONException e) {
                    break;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns a 100x100 bitmap of the input cut to a circle. A circle with a radius of half the
     * width is painted at the centre, then the input is drawn with SRC_IN, so only pixels inside
     * the circle survive and the rest stay transparent. For a 200x300 input the circle has radius
     * 100, so 50 pixels at the top and bottom are cut before scaling down.
     */
    public static Bitmap circleCrop(Bitmap inputBitmap) {
        Bitmap output = Bitmap.createBitmap(inputBitmap.getWidth(),
                inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight());

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the corners outside the circle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The circle colour is only a mask; with SRC_IN the input's own pixels replace it.
        canvas.drawCircle(inputBitmap.getWidth() / 2, inputBitmap.getHeight() / 2, inputBitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inputBitmap, rect, rect, paint);

        Bitmap _bmp = Bitmap.createScaledBitmap(output, 100, 100, false);
        return _bmp;
    }

    /**
     * Writes the drawable to a file in the app's external DCIM folder, named by the current
     * millis, and returns a FileProvider URI using the authority "<package>.provider". A
     * GifDrawable is written from its raw GIF bytes; any other drawable raises ClassCastException
     * and is handled as a BitmapDrawable and compressed at quality 100. A drawable that is neither
     * still throws from the catch block. A failed write returns null.
     */
    public static Uri saveDrawableToUri(Drawable drawable, Context context) {
        Uri finalUri = null;
        try {
            GifDrawable gifDrawable = (GifDrawable) drawable;


            File path = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            File newPath = new File(path.getAbsolutePath());
            if (!newPath.exists()) {
                newPath.mkdirs();
            }
            File fileToSave = new File(newPath, System.currentTimeMillis() + ".gif");
            try {
                // buffer contains the GIF file content.
                ByteBuffer buffer = gifDrawable.getBuffer().asReadOnlyBuffer();
                FileOutputStream fos = new FileOutputStream(fileToSave);
                int len = buffer.capacity();
                byte[] imageData = new byte[len];
                ((ByteBuffer) ((Buffer) buffer.duplicate()).clear()).get(imageData);
                fos.write(imageData, 0, len);
                fos.close();
                finalUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".provider",
                        fileToSave);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            Bitmap bitMap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitMap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] imageInByte = bytes.toByteArray();

            File path = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            File newPath = new File(path.getAbsolutePath());
            if (!newPath.exists()) {
                newPath.mkdirs();
            }
            File fileToSave = new File(newPath, System.currentTimeMillis() + ".png");
            try {
                FileOutputStream fos = new FileOutputStream(fileToSave);
                fos.write(imageInByte);
                fos.close();
                finalUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".provider",
                        fileToSave);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return finalUri;
    }

    /**
     * Registers the session's notification id, then skips the message if the session history
     * already holds the same text. Image and video messages are not posted here: the media URL is
     * found and an image load is started with a NotificationImageTarget. All other messages are
     * appended to the history and the session's notification is rebuilt and reposted.
     */
    public static void sendMessageNotification(String from, String message, String session_id, String fromNum, Bitmap bitmap, String timestamp, Map<String, String> data, Context context, String session_name) {
        AppPrefsUtils.addNotificationId(context, session_id, session_id);

        //check if this message already exists in the notification
        ArrayList<Message> entries = messagesBySession.get(session_id);
        // Matching is on text only, so a second identical text in the same session is never shown.
        if (entries != null && !entries.isEmpty()) {
            for (Message entry : entries) {
                AppUtils.logDebugDetail("MyFirebaseMsgService", "alreadyInNotification returning true");
                if (entry.getText().equals(message)) {
                    return;
                }
            }
        }

        // A media_type that contains "image" or "video" takes the media path, whatever the push
        // type was.
        if (data.get("media_type") != null && (data.get("media_type").contains("image") || data.get("media_type").contains("video"))) {
            String url = data.get("media_link");
            if (url != null) {
                // The regex removes every backslash, for example "a\/b.jpg" becomes "a/b.jpg".
                url = url.replaceAll("\\\\", "");
            }

            String params = "object=message&action=read&session_id=" + data.get("session_id") + "&id=" + data.get("id") + "&user=" + UserSession.getSubscriberUser() + "&domain=" + UserSession.getDomain() + "&format=json";
            try {
                // When the push carries no media link, the message is read from the API and
                // remotepath from the first array entry is used; any failure in the lookup or the
                // load is caught and the message is dropped.
                if (url == null || url.equals("")) {
                    StackTraceCompressor listener = new StackTraceCompressor(-1, 4);
                    String messageResponse = ApiClient.requestWithRetry(UserSession.instance.apiBaseUrl, params, listener, VolleyUtility.getUserAgent(context));
                    JSONArray jsonArray = new JSONArray(messageResponse);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    url = jsonObject.getString("remotepath");
                    url = url.replaceAll("\\\\", "");
                }
                AppUtils.logDebugDetail("getMediaUri image url", url);
                ImageLoadRequest request = new ImageLoadRequest(context);
                request.path = url;
                request.fallbackIndicator = new NotificationImageTarget(from, message, session_id, fromNum, bitmap, timestamp, data, context);
                AppUtils.loadImage(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.logDebugDetail("MyFirebaseMsgService", "From number is " + fromNum);
            final String messageName = from;
            String session_name2 = session_name;
            String participants = (String) data.get("participants");
            Intent intent;
            intent = new Intent(context, LinphoneLauncherActivity.class);
            intent.putExtra("starting_screen", "chat_tab");
            intent.putExtra("session_id", session_id);
            intent.putExtra("timestamp", timestamp);
            intent.putExtra("number", fromNum);
            intent.putExtra("participants", (participants == null || participants.equals("")) ? null : participants);
            intent.putExtra("session_name", session_name2);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
            );

            AppUtils.logDebugDetail("MyFirebaseMsgService", "NotifIntent created");
            // The session id's hashCode serves as the notification id and as the PendingIntent
            // request code, so each new message replaces its session's notification and each
            // session keeps its own PendingIntents. An empty session id uses 1 for all such
            // sessions.
            int CHANNEL_ID = 1;
            if (!session_id.equals("")) {
                CHANNEL_ID = session_id.hashCode();
            }

            // Create the PendingIntent
            PendingIntent service = PendingIntent.getActivity(context, CHANNEL_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            IconCompat eIcon = IconCompat.createWithBitmap(bitmap);

            if (fromNum == null) {
                fromNum = "";
            }
            // The person key joins number and session id, for example "1002" and "77" give
            // "100277".
            String key = fromNum + session_id;

            Person person = new Person.Builder()
                    .setName(messageName)
                    .setIcon(eIcon)
                    .setUri(null)
                    .setKey(key)
                    .setBot(false)
                    .setImportant(true).build();

            // The push timestamp is read as "yyyy-MM-dd HH:mm:ss" in GMT; if it is null or does
            // not parse, the message keeps the current time.
            long now = new Date().getTime();
            try {
                DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                Date utcDate = utcFormat.parse(timestamp);
                now = utcDate.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppUtils.logDebugDetail("MyFirebaseMsgService", "DateFormat created");
            // The entry is appended before the style is built, so the new message appears last,
            // after the earlier history.
            Message entry = new Message(message, now, person);
            ArrayList<Message> entries2 = messagesBySession.get(session_id);
            if (entries2 == null) {
                entries2 = new ArrayList<Message>();
            }
            entries2.add(entry);
            messagesBySession.put(session_id, entries2);

            AppUtils.logDebugDetail("MyFirebaseMsgService","Message added to map");

            String replyLabel = context.getResources().getString(R.string.reply);
            HashSet<String> acceptedDataTypes = new HashSet<String>();
            Bundle bundle = new Bundle();
            // The typed reply is returned in the broadcast intent's RemoteInput results under
            // "key_text_reply"; free-form text is allowed and no preset choices are offered.
            RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply").setLabel(replyLabel)
                    .setChoices(null).setAllowFreeFormInput(true).addExtras(bundle).build();

            Intent replyIntent = new Intent(context, NotificationReceiver.class);

            // The receiver gets the raw push fields rather than the resolved name and number, plus
            // the int notification id so that it can address this notification.
            replyIntent.putExtra("notification_session_id", (String) data.get("session_id"));
            replyIntent.putExtra("notification_participants", (String) data.get("participants"));
            replyIntent.putExtra("notification_from_num", (String) data.get("from_num"));
            replyIntent.putExtra("notification_from_uid", (String) data.get("from_uid"));
            replyIntent.putExtra("notification_id", CHANNEL_ID);
            replyIntent.putExtra("notification_session_name", (String) data.get("session_name"));
            replyIntent.putExtra("notification_dialed", (String) data.get("dialed"));
            replyIntent.setAction("notification_reply");

            AppUtils.logDebugDetail("MyFirebaseMsgService","NotificationReceiver created");

            PendingIntent replyPendingIntent;
            // From Android 12 on, a PendingIntent must declare its mutability, and it has to be
            // mutable so the system can add the reply text to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                replyPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                        CHANNEL_ID,
                        replyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                replyPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                        CHANNEL_ID,
                        replyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            AppUtils.logDebugDetail("MyFirebaseMsgService","ReplyPendingIntent created");

            Action.Builder actionBuilder = new Action.Builder(
                    R.drawable.ic_baseline_reply_24,
                    context.getString(R.string.reply),
                    replyPendingIntent);
            actionBuilder.addRemoteInput(remoteInput);
            actionBuilder.setAllowGeneratedReplies(true);
            actionBuilder.setShowsUserInterface(true);
            Action actionReply = actionBuilder.build();

            AppUtils.logDebugDetail("MyFirebaseMsgService","Notification action created");

            MessagingStyle chatStyle = new MessagingStyle(person);

            for (Message e : messagesBySession.get(session_id)) {
                chatStyle.addMessage(e);
            }


            boolean isGroup = false;

            // A conversation counts as a group when participants is non-empty and not the text
            // "null"; the title is then the session name or a name built from the participants.
            if (participants != null && !participants.equals("") && !participants.equalsIgnoreCase("null")) {
                chatStyle.setGroupConversation(true);
                chatStyle.setConversationTitle(buildSessionName(context, (String) data.get("session_name"), participants));
                isGroup = true;
            }

            AppUtils.logDebugDetail("SMA-1884", "sendNotification: Group chat ui config is: " + UserSession.getUiConfigBoolean(context, "MOBILE_ANDROID_GROUP_CHAT_ENABLED", true));

            // With group chat turned off in the UI config, the message is still added to the
            // history but no notification is posted.
            if (isGroup && !UserSession.getUiConfigBoolean(context, "MOBILE_ANDROID_GROUP_CHAT_ENABLED", true)) {
                AppUtils.logDebugDetail("MyFirebaseMsgService", "is group but group chat not enabled");
            } else {
                NotificationCompat.Builder myNotificationBuilder = new NotificationCompat.Builder(context, "1");
                myNotificationBuilder.setSmallIcon(R.drawable.notification);
                // A group shows the participant count as its large icon instead of the sender's
                // bitmap.
                myNotificationBuilder.setLargeIcon(isGroup ? createGroupAvatar(context, participants) : bitmap);
                myNotificationBuilder.setContentTitle(messageName);
                myNotificationBuilder.setContentText(message);
                myNotificationBuilder.setColor(ContextCompat.getColor(context, R.color.interface_green));
                myNotificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
                myNotificationBuilder.setContentIntent(service);
                myNotificationBuilder.setShortcutId("1");
                myNotificationBuilder.setPriority(1);
                myNotificationBuilder.setAutoCancel(true);
                myNotificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                myNotificationBuilder.setNumber(2);
                myNotificationBuilder.setStyle(chatStyle);
                myNotificationBuilder.addAction(actionReply);

                WearableExtender wearableExtender = new WearableExtender();
                // The reply action is also added to the wearable extender so it appears on
                // wearables.
                wearableExtender.addAction(actionReply);
                myNotificationBuilder.extend(wearableExtender);

                AppUtils.logDebugDetail("MyFirebaseMsgService", "Notification created");

                NotificationManagerCompat myManager = NotificationManagerCompat.from(context);
                AppUtils.logDebugDetail("MyFirebaseMessagingService", "Notification ID for message (2): " + CHANNEL_ID);

                Notification myNotification = myNotificationBuilder.build();
                // Without POST_NOTIFICATIONS granted the notification is built but never posted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    myManager.notify(CHANNEL_ID, myNotification);
                    AppUtils.logDebugDetail("MyFirebaseMsgService","Notification posted");
                }
            }
        }
    }

    public static String cleanParticipants(String participants) {
        return participants
                .replaceAll("@" + UserSession.getDomain(), "")

                .replaceAll("\\[", "")
                .replaceAll("]", "")

                .replaceAll("\"", "");
    }

    /**
     * Counts the comma-separated entries left after cleaning and draws that count as the icon, for
     * example three participants draw "3". The user's own entry is counted too. Null or empty
     * input returns null.
     */
    public static Bitmap createGroupAvatar(Context context, String participants) {
        if (participants != null && !participants.equals("")) {

            participants = cleanParticipants(participants);

            StringTokenizer token = new StringTokenizer(participants, ",");
            ArrayList<String> convos = new ArrayList<String>();

            while (token.hasMoreTokens()) {
                convos.add(token.nextToken());
            }


            int size = convos.size();

            return drawInitialsIcon(context, "" + size);
        } else {
            return null;
        }
    }

    /**
     * Draws the text centred on a copy of the my_initials bitmap. One character uses text size
     * 250, longer text 187. The baseline is the centre minus half of descent plus ascent: with
     * height 400, ascent -180 and descent 50 it is 200 + 65 = 265.
     */
    public static Bitmap drawInitialsIcon(Context context, String text) {
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.my_initials);
        Bitmap textAsBitmap = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), iconBitmap.getConfig());
        Canvas canvas = new Canvas(textAsBitmap);
        canvas.drawBitmap(iconBitmap, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);

        int textSize = (text.length() <= 1 ? 250 : 187);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        int xPos = (canvas.getWidth() / 2);
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

        canvas.drawText(text, xPos, yPos, paint);
        return textAsBitmap;
    }

    /**
     * Builds and posts a session's conversation notification with bubble metadata and a reply
     * action. Unlike sendMessageNotification, it has no duplicate-text check and no group-chat
     * gate, and it attaches media: extraKey and mideaLink are set on the new message entry. The
     * notification id is the session id's hashCode, so each call replaces that session's previous
     * notification.
     */
    public static void postChatNotification(String from, String message, String session_id, String fromNum, Bitmap bitmap, String timestamp, Map<String, String> data, String extraKey, Uri mideaLink, Context context) {
        String participants = (String) data.get("participants");

        Intent intent  = new Intent(context, LinphoneLauncherActivity.class);
        intent.putExtra("starting_screen", "chat_tab");
        intent.putExtra("session_id", session_id);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("number", fromNum);
        intent.putExtra("participants", (participants == null || participants.equals("")) ? null : participants);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        int CHANNEL_ID = 1;
        // Unlike sendMessageNotification, a null session id is handled here and falls back to id
        // 1.
        if (session_id != null && !session_id.equals("")) {
            CHANNEL_ID = session_id.hashCode();
        }

        // Create the PendingIntent
        PendingIntent service = PendingIntent.getActivity(context, CHANNEL_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE );

        IconCompat eIcon = IconCompat.createWithBitmap(bitmap);

        if (fromNum == null) {
            fromNum = "";
        }

        // The person key is the number followed by the session id when there is one, for example
        // "1002" and "77" give "100277".
        String key = fromNum;

        if(session_id != null) {
            key += session_id;
        }

        Person person = new Person.Builder()
                .setName(from)
                .setIcon(eIcon)
                .setUri(null)
                .setKey(key)
                .setBot(false)
                .setImportant(true).build();

        // GMT "yyyy-MM-dd HH:mm:ss" parse as in sendMessageNotification; a failure keeps the
        // current time.
        long now = new Date().getTime();
        try {
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date utcDate = utcFormat.parse(timestamp);
            now = utcDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Message entry = new Message(message, now, person);
        ArrayList<Message> entries2 = messagesBySession.get(session_id);
        if (entries2 == null) {
            entries2 = new ArrayList<Message>();
        }
        entries2.add(entry);
        messagesBySession.put(session_id, entries2);

        // The entry object is already in the history list, so attaching the media data here also
        // changes the stored entry used by later reposts.
        entry.setData(extraKey, mideaLink);

        String replyLabel = context.getString(R.string.reply);
        HashSet<String> acceptedDataTypes = new HashSet<String>();
        Bundle bundle = new Bundle();
        RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply").setLabel(replyLabel)
                .setChoices(null).setAllowFreeFormInput(true).addExtras(bundle).build();

        // Reply broadcast extras match sendMessageNotification, so one receiver handles replies
        // from both builders.
        Intent replyIntent = new Intent(context, NotificationReceiver.class);

        replyIntent.putExtra("notification_session_id", (String) data.get("session_id"));
        replyIntent.putExtra("notification_participants", (String) data.get("participants"));
        replyIntent.putExtra("notification_from_num", (String) data.get("from_num"));
        replyIntent.putExtra("notification_from_uid", (String) data.get("from_uid"));
        replyIntent.putExtra("notification_id", CHANNEL_ID);
        replyIntent.putExtra("notification_session_name", (String) data.get("session_name"));
        replyIntent.putExtra("notification_dialed", (String) data.get("dialed"));
        replyIntent.setAction("notification_reply");

        PendingIntent replyPendingIntent;
        // On Android 12 and later the reply PendingIntent must be mutable so the system can add
        // the RemoteInput results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            replyPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                    CHANNEL_ID,
                    replyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            replyPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                    CHANNEL_ID,
                    replyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Action.Builder actionBuilder = new Action.Builder(
                R.drawable.ic_baseline_reply_24,
                context.getString(R.string.reply),
                replyPendingIntent);
        actionBuilder.addRemoteInput(remoteInput);
        actionBuilder.setAllowGeneratedReplies(true);
        actionBuilder.setShowsUserInterface(true);
        Bundle wearableFlags = new Bundle();
        wearableFlags.putInt("flags", 5);
        actionBuilder.getExtras().putBundle("android.wearable.EXTENSIONS", wearableFlags);
        Action actionReply = actionBuilder.build();

        // The bubble intent opens ChatAndSmsDetailsBubbleActivity for this session. Its
        // notification_id extra holds the message id string, whereas the reply intent's
        // notification_id is the int notification id.
        Intent newBubble = new Intent(context, ChatAndSmsDetailsBubbleActivity.class);
        newBubble.putExtra("id", (String) data.get("session_id"));
        newBubble.putExtra("participants", cleanParticipants(participants != null ? participants : ""));
        newBubble.putExtra("number", (String) data.get("from_num"));
        newBubble.putExtra("from_uid", (String) data.get("from_uid"));
        newBubble.putExtra("notification_id", (String) data.get("id"));
        newBubble.putExtra("notification_session_name", (String) data.get("session_name"));
        newBubble.putExtra("notification_dialed", (String) data.get("dialed"));
        newBubble.setAction("chat_bubble");
        // The bubble PendingIntent uses the same request code as the content intent but a
        // different target, so both can exist for a session.
        PendingIntent bubbleIntent =
                PendingIntent.getActivity(context.getApplicationContext(),
                        CHANNEL_ID,
                        newBubble,
                        PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_MUTABLE);

        MessagingStyle chatStyle = new MessagingStyle(person);

        for (Message e : messagesBySession.get(session_id)) {
            chatStyle.addMessage(e);
        }

        // group conversations use a hash of the sorted participants as shortcut id
        String shortcutId = (String) data.get("from_uid");
        // Shortcut id rules: a group gets the hashCode of its sorted participant list; otherwise
        // from_uid is used, then from_num, then the empty string. For example participants
        // ["1002","1001"] clean to "1002,1001", sort to [1001, 1002], and the id is the hashCode
        // of "[1001, 1002]" as text.
        String fromNumber = (String) data.get("from_num");
        if (participants != null && !participants.equals("") && !participants.equalsIgnoreCase("null")) {
            ArrayList<String> participantList;
            if (participants.isEmpty()) {
                participantList = null;
            } else {
                StringTokenizer token = new StringTokenizer(cleanParticipants(participants), ",");
                participantList = new ArrayList<String>();
                while (token.hasMoreTokens()) {
                    participantList.add(token.nextToken());
                }
            }
            // Sorting makes the id the same whatever order the server lists the participants in.
            participantList.sort((first, second) -> first.compareTo(second));
            shortcutId = String.valueOf(participantList.toString().hashCode());
        } else if (shortcutId == null || shortcutId.equals("")) {
            if (fromNumber != null) {
                shortcutId = fromNumber;
            } else {
                shortcutId = "";
            }
        }

        boolean isGroup = false;
        if (participants != null && !participants.equals("") && !participants.equalsIgnoreCase("null")) {
            chatStyle.setGroupConversation(true);
            chatStyle.setConversationTitle(buildSessionName(context, (String) data.get("session_name"), participants));
            isGroup = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isGroup) {
                IconCompat.createWithBitmap(createGroupAvatar(context, participants));
            } else {
                IconCompat.createWithBitmap(bitmap);
            }
            if (bubbleIntent == null) {
                throw new NullPointerException("Bubble requires non-null pending intent");
            }
        }

        // A group's large icon is the participant-count avatar; a one-to-one chat keeps the sender
        // bitmap.
        Bitmap largeIcon = bitmap;
        if (isGroup) {
            largeIcon = createGroupAvatar(context, participants);
        }

        AppUtils.logDebugDetail("MyFirebaseMsgService", "Shortcut id created, " + shortcutId);
        Set<String> categorySet = Collections.singleton("com.lanralin.snapmobileandroid.sharingshortcuts.category.TEXT_SHARE_TARGET");
        new ArraySet<String>(0).addAll(categorySet);
        CharSequence shortLabel = person.getName();
        if (isGroup) {
            IconCompat.createWithBitmap(createGroupAvatar(context, participants));
        } else {
            IconCompat.createWithBitmap(bitmap);
        }
        new ComponentName(context, "com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity");

        // validate the conversation shortcut id and label
        if (TextUtils.isEmpty(shortcutId)) {
            throw new IllegalArgumentException("id cannot be empty");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new LocusIdCompat(shortcutId);
        }

        // The label is the sender name given to the person, so an empty name also throws before
        // posting.
        if (TextUtils.isEmpty(shortLabel)) {
            throw new IllegalArgumentException("Shortcut must have a non-empty label");
        }

        NotificationCompat.Builder myNotificationBuilder = new NotificationCompat.Builder(context, "1");
        myNotificationBuilder.setSmallIcon(R.drawable.notification);
        myNotificationBuilder.setLargeIcon(largeIcon);
        myNotificationBuilder.setContentTitle(from);
        myNotificationBuilder.setContentText(message);
        myNotificationBuilder.setColor(ContextCompat.getColor(context, R.color.interface_green));
        myNotificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        myNotificationBuilder.setContentIntent(service);
        myNotificationBuilder.setShortcutId("1");
        myNotificationBuilder.setPriority(1);
        myNotificationBuilder.setAutoCancel(true);
        myNotificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        myNotificationBuilder.setNumber(2);
        myNotificationBuilder.setStyle(chatStyle);
        myNotificationBuilder.addAction(actionReply);
        myNotificationBuilder.addPerson(person);
        // The conversation's bubble opens the bubble screen with the intent built above
        myNotificationBuilder.setBubbleMetadata(new NotificationCompat.BubbleMetadata.Builder(bubbleIntent, IconCompat.createWithBitmap(largeIcon)).setDesiredHeight(600).build());

        WearableExtender wearableExtender = new WearableExtender();
        wearableExtender.addAction(actionReply);
        myNotificationBuilder.extend(wearableExtender);

        NotificationManagerCompat myManager = NotificationManagerCompat.from(context);
        AppUtils.logDebugDetail("MyFirebaseMessagingService", "Notification ID for message (1): " + CHANNEL_ID);

        Notification myNotification = myNotificationBuilder.build();

        // Without POST_NOTIFICATIONS granted the notification is built but not posted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            myManager.notify(CHANNEL_ID, myNotification);
        }
    }

    /**
     * Keeps the call_id preference as a JSON list of "callId,millis" entries. Adding appends the
     * id with the current time. Removing drops the last entry that contains callId as a substring;
     * if none matches, the list is left unchanged. For example ["41,900","42,1000"] with 42
     * removed becomes ["41,900"]. The whole list is written back after every call, and entries are
     * only removed by this method.
     */
    public static void updateCallIdSet(Context c, String callId, boolean addToSet)
    {
        SharedPreferences preferences = c.getSharedPreferences(c.getString(R.string.my_Preferences), MODE_PRIVATE);
        // A missing key is parsed from the empty string here, whereas isCallCancelled passes null;
        // a null result in either case leads to an empty list.
        ArrayList<String> callIdSet = ContactConverters.parseList(CallIdMapper.getString(preferences, "call_id", ""));
        if(callIdSet == null)
        {
            callIdSet = new ArrayList<>();
        }

        if(addToSet)
        {
            String pair = callId + "," + System.currentTimeMillis();
            // The pair carries a fresh time, so the contains check only prevents a duplicate
            // written within the same millisecond.
            if(!callIdSet.contains(pair))
            {
                String message = "Adding call id: " + callId + "," + System.currentTimeMillis() + " to set " + callIdSet.toString();
                AppUtils.logDebugDetail("MyFirebaseMsgService", message);
                callIdSet.add(callId + "," + System.currentTimeMillis());
            }
        } else {
            String toRemove = callId;
            for(String listItem : callIdSet) {
                if (listItem.contains(toRemove)) {
                    toRemove = listItem;
                }
            }
            callIdSet.remove(toRemove);
            AppUtils.logDebugDetail("MyFirebaseMsgService", "Removing call id: " + toRemove + " from set " + callIdSet.toString());
        }
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        // The list is saved as Gson JSON, the same form that ContactConverters.parseList reads
        // back on the next call.
        preferencesEditor.putString("call_id", new Gson().toJson(callIdSet));
        preferencesEditor.apply();
    }

    /**
     * Returns the self-managed phone account for MyConnectionService, building and registering a
     * new one when none is found. The search runs only with READ_PHONE_STATE granted; without it a
     * new account is built and registered on every call. A failed registration is logged and the
     * built account is still returned, so the result is never null.
     */
    public static PhoneAccount getOrCreatePhoneAccount(Context context) {
        PhoneAccount phoneAccount = null;
        TelecomManager tm;


        int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // we have READ_PHONE_STATE permission, check if phone account already is registered
            tm = (TelecomManager) context.getSystemService(TELECOM_SERVICE);
            List<PhoneAccountHandle> phoneAccounts = tm.getSelfManagedPhoneAccounts();
            ComponentName systemDialerConnectionService = new ComponentName(context.getApplicationContext(), MyConnectionService.class);
            for (PhoneAccountHandle phoneAccountHandle : phoneAccounts) {
                if (phoneAccountHandle.getComponentName().equals(systemDialerConnectionService)) {
                    phoneAccount = tm.getPhoneAccount(phoneAccountHandle);
                    AppUtils.logDebugDetail("MyFirebaseMsgService", "Found existing phone account: " + phoneAccount);
                    break;
                }
            }
        } else {
            AppUtils.logErrorDetail("MyFirebaseMsgService", "User does not have READ_PHONE_STATE permission, cannot create phone account, returning null");
        }

        // Phone account was not found, create it
        if (phoneAccount == null) {
            AppUtils.logDebugDetail("MyFirebaseMsgService", "Phone account does not exist, creating a new phone account");
            ComponentName systemDialerConnectionService = new ComponentName(context.getApplicationContext(), MyConnectionService.class);
            // The handle id is the package name, so a re-registration replaces the same account
            // instead of adding another.
            PhoneAccountHandle accountHandle = new PhoneAccountHandle(systemDialerConnectionService, context.getPackageName());
            String address = null;
            // The account address is the core's primary contact URI when a core exists, otherwise
            // a fixed SIP URI.
            if (CallManager.getCore() != null) {
                address = CallManager.getInstance().core.createPrimaryContactParsed().asStringUriOnly();
            } else {
                address = "sip:mobile.android@sip.example";
            }

            Bundle extras = new Bundle();
            // The VoIP audio mode extra is stored with the account so calls on it are marked as
            // VoIP audio.
            extras.putBoolean("EXTRA_ALWAYS_USE_VOIP_AUDIO_MODE", true);
            PhoneAccount.Builder builder = PhoneAccount.builder(accountHandle, "Acme Voice")
                    .setSupportedUriSchemes(Collections.singletonList(PhoneAccount.SCHEME_SIP))
                    .setIcon(Icon.createWithResource(context, R.drawable.logo))
                    .setHighlightColor(ContextCompat.getColor(context, R.color.interface_green))
                    .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                    .setExtras(extras)
                    .setAddress(Uri.parse(address));
            phoneAccount = builder.build();

            // Register with the telecomm system
            tm = (TelecomManager) context.getSystemService(TELECOM_SERVICE);
            try {
                tm.registerPhoneAccount(phoneAccount);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logErrorDetail("MyFirebaseMsgService", "Cannot create phone account");
            }
            AppUtils.logDebugDetail("MyFirebaseMsgService", "Phone account created: " + phoneAccount);
        } else {
            phoneAccount.getExtras();
            AppUtils.logDebugDetail("MyFirebaseMsgService", "Phone account already exists, returning it");
        }
        return phoneAccount;
    }

    /**
     * Returns session_name when it is non-empty. Otherwise it cleans the participants, removes the
     * user's own entry and any directory filter prefixes, and joins the rest, using a contact's
     * first name where one matches and the bare value otherwise, with ", " between items and the
     * localized "and" before the last one. For example [1001,1002,1003] for user 1001, with a
     * contact only for 1002, gives "<first name of 1002> and 1003". A list that cleans to nothing
     * returns a fixed default name; a list holding only the user returns "".
     */
    public static String buildSessionName(Context context, String session_name, String participants) {
        if (session_name != null && !session_name.equals("")) {
            return session_name;
        }

        String convoName = "";

        participants = cleanParticipants(participants);

        AppUtils.logDebugDetail("getSessionName", participants);

        StringTokenizer token = new StringTokenizer(participants, ",");
        ArrayList<String> convos = new ArrayList<String>();

        while (token.hasMoreTokens()) {
            convos.add(token.nextToken());
        }

        if (convos.isEmpty()) {
            convoName = "Acme Voice";

            return convoName;
        }

        ArrayList<String> convosModified = new ArrayList<String>(convos);

        // cleanParticipants already stripped "@domain", so the user's own entry is the bare user.
        convosModified.remove(UserSession.getSubscriberUser());

        ArrayList<DirectoryFilter> filterHistory = (ArrayList<DirectoryFilter>) DirectoryFilter.history;
        if (filterHistory != null && !filterHistory.isEmpty())
            for (DirectoryFilter dirFil : filterHistory) {
                // Each prefix from the filter history is removed as a whole entry, not as a
                // leading part of one.
                convosModified.remove(dirFil.prefix);
            }


        AppUtils.logDebugDetail("getParticipantNames", convosModified.toString());


        for (int i = 0; i < convosModified.size(); i++) {

            String parseConvo = convosModified.get(i);
            // lastIndex marks the item that gets " and " after it and lastIndex2 the final item
            // with no separator; every other item is followed by ", ", so three names give "a, b
            // and c".
            int lastIndex = convosModified.size() - 2;
            int lastIndex2 = convosModified.size() - 1;

            // Any domain part is cut off before the contact lookup, for example "1003@dom" becomes
            // "1003".
            if (parseConvo.contains("@")) {
                parseConvo = parseConvo.substring(0, parseConvo.indexOf("@"));
            }

            if (ContactUtility.findContact(parseConvo) != null) {
                if (i == lastIndex) {
                    convoName += ContactUtility.findContact(parseConvo).getFirstName() + " " + context.getString(R.string.and) + " ";
                } else if (i == lastIndex2) {
                    convoName += ContactUtility.findContact(parseConvo).getFirstName();
                } else {
                    convoName += ContactUtility.findContact(parseConvo).getFirstName() + ", ";
                }
            } else {
                if (i == lastIndex) {
                    convoName += parseConvo + " " + context.getString(R.string.and) + " ";
                } else if (i == lastIndex2) {
                    convoName += parseConvo;
                } else {
                    convoName += parseConvo + ", ";
                }
            }
        }

        return convoName;
    }
}
