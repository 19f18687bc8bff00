/*
 * Runs the full-screen incoming-call screen: it shows who is calling, rings and vibrates, and lets
 * the user answer or decline the matching SIP call from the shared core. onCreate reads the caller
 * from intent extras, fills in the name, number and avatar, and either continues at once or starts
 * LinphoneService and waits for it. It then looks for the matching call in the core, wires the
 * buttons and starts the ringtone unless another call or the device state rules it out.
 * answerCall, declineCall, cleanUpResources2 and the key handlers end the screen through one of
 * two routes: the telephony connection registered in MyConnectionService, or direct calls on the
 * core. Static flags on UserSession, the Firebase service and the activity itself carry state
 * between these paths and into onDestroy, which decides whether to post a missed-call
 * notification.
 */
package org.linphone.call;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;


import app.util.CallIdMapper;


import app.callcenter.model.CallQueue;

import app.activity.listeners.CallManager;

import app.call.listeners.CallStatusUpdater;
import app.call.listeners.CallWaitThread;
import app.call.listeners.IncomingCallButtonListener;
import app.call.listeners.IncomingCallClickListener;
import app.call.listeners.IncomingCallCoreListener;
import app.call.listeners.ReleasedCallChecker;

import app.calllog.CallHistoryFragment;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.AudioRouteHelper;
import com.lanralin.snapmobileandroid.utilities.CallNotificationUtility;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.NetworkChangeReceiver;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CallSwipeButton;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import app.contactcenter.ObserverDispatcher;

import viewmodel.TimeClockViewModel;

import androidx.lifecycle.ViewModelProvider;

import app.permissions.BluetoothSupport;

import app.settings.AccountSettings;

import de.hdodenhof.circleimageview.CircleImageView;

import callservice.ServiceManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.linphone.core.Reason;
import org.linphone.mediastream.video.capture.hwconf.Hacks;
import org.linphone.utils.LinphoneGenericActivity;

import logging.AppLogger;

public class CallIncomingActivity extends LinphoneGenericActivity
{
    /**
     * Registered in onStart and unregistered in onStop, so it only receives connectivity
     * broadcasts while the activity is started.
     */
    public final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Set in onCreate, onStart and onResume and cleared in onDestroy. Other code can test
     * isActive() to see whether an incoming-call screen is currently alive.
     */
    public static CallIncomingActivity activeInstance;
    public AudioManager audioManager;
    public AudioFocusRequest focusRequest;
    /**
     * Keyguard state captured once in onCreate. Together with
     * CallNotificationUtility.inForeground, it decides whether the phone may ring.
     */
    public boolean deviceLocked;
    /**
     * Instance counter that starts at 0 for each new activity, so only the first onCreate of an
     * instance disables the keyguard.
     */
    public int keyguardLockCount;
    public KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Queue list read by showQueueName to turn a bare queue address into its description. When the
     * list is empty, the address itself is shown.
     */
    public ArrayList<CallQueue> queues = new ArrayList<>();
    /**
     * Static, so the last queue decision stays visible to other classes after this activity ends.
     * It is rewritten on every updateQueueStatus pass.
     */
    public static boolean isQueueCall = false;
    public TextView nameText;
    public TextView numberText;
    public TextView statusText;
    public TextView detailText;
    public TextView titleText;
    public TextView subtitleText;
    public CircleImageView callerAvatar;
    public FloatingActionButton declineButton;
    public RelativeLayout topLayout;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;
    public Handler ringHandler;
    /**
     * Created in onCreate only when ringing is allowed. stopRinging2 releases it and sets it back
     * to null, so stopping twice is harmless.
     */
    public MediaPlayer ringtonePlayer;
    /**
     * These four values come from the launching intent's extras. number is later compared with
     * each core call's user part to find this screen's call.
     */
    public String action;
    public String number;
    public String callerName;
    public String callId;
    /**
     * The core call this screen belongs to. It is set by findIncomingCall or updateQueueStatus and
     * may stay null if the core had no matching call yet.
     */
    public Call incomingCall;
    public IncomingCallCoreListener callStateListener;
    /**
     * Set by declineCall to block a second decline and to skip the missed-call logic in onDestroy.
     * onResume resets it to false.
     */
    public boolean mAlreadyAcceptedOrDeniedCall = false;
    public CallSwipeButton answerSwipeButton;
    /**
     * Set once the user has answered or declined. onDestroy uses it to suppress the missed-call
     * notification.
     */
    public boolean callHandled = false;
    /**
     * Started by onServiceReady. serviceThread is the one started in onCreate while
     * LinphoneService is still starting. onDestroy interrupts both threads.
     */
    public CallWaitThread callWaitThread;
    public CallWaitThread serviceThread;
    /**
     * Created in onServiceReady. A null value means releasedCallChecker was never posted, and
     * onDestroy then skips removing callbacks.
     */
    public Handler releaseHandler;
    public Handler secondaryHandler;
    /**
     * Posted on releaseHandler 5000 ms after onServiceReady and removed again in onDestroy.
     */
    public final Runnable releasedCallChecker = new ReleasedCallChecker(this, 0);

    /**
     * Returns true only when the call's log ID appears in the session's ignored-call set. A null
     * call, or a null set, gives false. UserSession.instance must already exist.
     */
    public static boolean isIgnoredCall(Call call) {
        if(call == null){
            return false;
        }
        return call == null? false : UserSession.instance.ignoredCallIds != null && UserSession.instance.ignoredCallIds.contains(call.getCallLog().getCallId());
    }

    /**
     * True from the first onCreate/onStart/onResume until onDestroy clears the static reference.
     */
    public static boolean isActive() {
        return activeInstance != null;
    }

    /**
     * Requests transient exclusive focus with ring-stream attributes; the built request is kept in
     * focusRequest so stopRinging2 can abandon the same request. Focus changes while ringing need
     * no action.
     */
    public void requestAudioFocus() {
        // The legacy STREAM_RING type makes this focus request behave like a ringing phone.
        AudioAttributes oldtelephony = (new AudioAttributes.Builder()).setLegacyStreamType(AudioManager.STREAM_RING).build();
        focusRequest = (new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)).setAudioAttributes(oldtelephony).setOnAudioFocusChangeListener(focusChange -> { }).build();
        int res = audioManager.requestAudioFocus(focusRequest);
        // The result is only logged. The ringtone is still prepared and started even when focus is
        // denied.
        AppLogger.logDebug("[Manager] Audio focus requested: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
    }

    /**
     * Writes the status line for a queue call. A null or empty address falls back to the plain
     * incoming-call label. Otherwise the text is "Queue <name>" with a leading icon.
     */
    public void showQueueName(String queueAddr) {

        // With no queue address, the call is shown like a normal call and the queue-status UI is
        // refreshed.
        if(queueAddr == null || queueAddr.equals("")){
            if(statusText!=null){
                statusText.setText(getString(R.string.incoming_call));
            }
            updateCallQueueUi();
        }else{
            AppLogger.logDebugDetail("CallIncomingActivity","queue address: " + queueAddr);
            String queueName  = "";
            if(!queueAddr.equals("")){
                // With no queue data loaded yet, the raw address is shown unchanged, including any
                // domain part.
                if(queues==null || queues.isEmpty()){
                    queueName = queueAddr;
                }else{
                    // Only the part before '@' is compared with queue names. For example,
                    // "sales@host" becomes "sales".
                    if(queueAddr.contains("@")){
                        queueAddr = queueAddr.substring(0, queueAddr.indexOf("@"));
                    }
                    // Without a matching queue the bare address is shown
                    queueName = queueAddr;

                    for (CallQueue queue : queues) {
                        if (queue != null) {
                            AppLogger.logDebugDetail("CallIncomingActivity","Each queue: " + queue);
                            // Queues without a description are skipped even if their name matches.
                            // The first match wins: if queue "sales" has description "Sales Team",
                            // the shown name becomes "Sales Team".
                            String que = queue.description;
                            if (que != null) {
                                if (queue.name.equals(queueAddr)) {
                                    queueName = que;
                                    break;
                                }
                            }

                        }
                    }
                }
            }
            AppLogger.logDebugDetail("CallIncomingActivity","found queue name: " + queueName);

            if(statusText!=null){
                // A white icon is used on a dark grey_0 background and a violet one otherwise, so
                // the icon stays visible in both themes.
                ImageSpan imageSpan = new ImageSpan(CallIncomingActivity.this, CallActivity.isColorDark(getColor(R.color.grey_0)) ? R.drawable.ic_queue_white : R.drawable.ic_queue_violet);
                // The two leading spaces reserve room for the icon. The span over index 0 to 1
                // replaces the first space, and the second space keeps a gap before the word.
                String spaceTxt = "  " + getString(R.string.queue) + " " + queueName;
                final SpannableString spanString = new SpannableString(spaceTxt);
                spanString.setSpan(imageSpan, 0, 1, 0);
                statusText.setText(spanString);
            }
        }

    }

    /**
     * Stops every ring effect this activity may have started: the media player, vibration, the
     * special audio mode and audio focus. Each part checks its own state, so the method can be
     * called from onDestroy, key handlers and answerCall in any order, and more than once.
     */
    public void stopRinging2() {
        AppLogger.logDebugDetail("CallIncomingActivity","stopRinging()");
        // stop, reset and release run in that order before the reference is dropped, so the native
        // player is freed. Later calls then skip this block.
        if(ringtonePlayer!=null) {
            ringtonePlayer.stop();
            ringtonePlayer.reset();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }

        try {
            // Cancelling vibration is done only with the VIBRATE permission. Any exception is
            // printed and swallowed, so the rest of the cleanup still runs.
            if (ContextCompat.checkSelfPermission(this, "android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED) {
                Vibrator vibrator = (Vibrator)getSystemService (VIBRATOR_SERVICE);
                vibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On devices that need the Galaxy S audio workaround, the mode set to MODE_RINGTONE in
        // onCreate is put back to normal.
        if (Hacks.needGalaxySAudioHack() && audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        // Focus is abandoned only when onCreate actually requested it. If ringing was skipped,
        // audioManager or focusRequest stays null and only a log line is written.
        if(audioManager!=null && focusRequest!=null)
        {
            audioManager.abandonAudioFocus (null);
            audioManager.abandonAudioFocusRequest (focusRequest);
        }else{
            AppLogger.logDebugDetail("CallIncomingActivity","stopRinging mAudioManager == null or request == null");
        }
        AppLogger.logDebugDetail("CallIncomingActivity","stopRinging() end");
        // This static service flag is reset on every stop, whether or not any ringing was active.
        MyFirebaseMessagingService.initialized = false;
    }

    /**
     * Finds the first core call that is still ringing in or playing early media, makes it
     * incomingCall, and sets the queue or walk-in UI from its To-header data. Unlike
     * findIncomingCall, it does not filter ignored calls or compare numbers.
     */
    public void updateQueueStatus() {
        // Each break out of this labeled block skips the fallback below. The updateCallQueueUi
        // after the block still runs on every path.
        search:
        {
            if (CallManager.getCore() != null) {
                for (Call call : CallManager.getCore().getCalls()) {
                    // Only calls in these two ringing states count. Calls that are connected,
                    // paused or ended are passed over.
                    if (call != null && (call.getState() == Call.State.IncomingReceived || call.getState() == Call.State.IncomingEarlyMedia)) {
                        AppLogger.logDebugDetail("CallIncomingActivity","Found call with address " + call.getRemoteAddress().asStringUriOnly());
                        incomingCall = call;
                        try {
                            // A "CallQueue" served-application header marks a queue call. Its
                            // P-Served-Queue header then names the queue for showQueueName.
                            String calldata = call.getToHeader("P-Served-Application");
                            if (calldata != null && calldata.equals("CallQueue")) {
                                isQueueCall = true;
                                showQueueName(incomingCall.getToHeader("P-Served-Queue"));
                                break search;
                            }
                            isQueueCall = false;
                            if (statusText != null) {
                                statusText.setText(getString(R.string.incoming_call));
                            }
                            updateCallQueueUi();
                            break search;
                        } catch (Exception e) {
                            e.printStackTrace();
                            isQueueCall = false;
                            break search;
                        }
                    }
                }
            }

            // Reached when there is no core or no ringing call. The screen then shows a plain
            // walk-in incoming call.
            isQueueCall = false;
            if(statusText!=null){
                statusText.setText(getString(R.string.incoming_call));
            }
            updateCallQueueUi();
        }

        // On the non-queue path, the UI is refreshed twice with the same values. This is harmless
        // because updateCallQueueUi only sets text and drawables.
        updateCallQueueUi();
    }

    /**
     * Answers the call. If a telephony connection exists, it answers through that connection.
     * Otherwise it works directly on the core and opens CallActivity. In both cases it clears the
     * ignored IDs, marks the call handled and finishes.
     */
    public void answerCall() {
        AppLogger.logDebugDetail("CallIncomingActivity","answer");
        // Ringing stops before anything else, so the ringtone does not overlap the answered audio.
        stopRinging2();
        AppPrefsUtils.vibrateForEvent(8, this);

        MyConnection connection = null;
        // Connections are keyed by call ID plus the caller's user part, the same key used in
        // declineCall and onKeyDown.
        if (incomingCall != null){
            connection = MyConnectionService.registry.findConnection(incomingCall.getCallLog().getCallId(), Contact.extractUser(incomingCall.getRemoteAddress().asStringUriOnly()));
        }
        if (incomingCall != null) {
            // Registered as the active call before answering, whichever answer path follows.
            ServiceManager.getInstance().setActiveCall(incomingCall);
        }

        if (connection != null) {
            AppLogger.logDebugDetail("CallIncomingActivity","Call answered");
            // Answering goes through the connection, so its own answer handling drives the core
            // call.
            connection.onAnswer();
        } else {
            AppLogger.logDebugDetail("CallIncomingActivity","incoming call connection is null");
            try {
                // Without a connection, the core's calls are handled in array order. The loop
                // stops at the first call it accepts.
                if (CallManager.getCore() != null) {
                    Call[] remoteAddress1 = CallManager.getInstance().core.getCalls();
                    for (Call call2 : remoteAddress1) {
                        if (call2 != null) {
                            // The log line reads each call's own address, so this fallback path
                            // also works when incomingCall is not set.
                            AppLogger.logDebugDetail("CallIncomingActivity","Call Address: " + Contact.extractUser(call2.getRemoteAddress().asStringUriOnly()) + ", Ignored Call: " + UserSession.instance.ignoredCallIds.toString());
                            // Calls the user dismissed with Back are declined here, so they do not
                            // keep ringing after another call is answered.
                            if (isIgnoredCall(call2)) {
                                call2.decline(Reason.Declined);
                            } else if (Call.State.Connected == call2.getState()) {
                                call2.pause();
                            } else if ((Call.State.IncomingReceived == call2.getState() || Call.State.IncomingEarlyMedia == call2.getState()) && !isIgnoredCall(call2) && isCurrentCall(call2)) {
                                AppLogger.logDebugDetail("CallIncomingActivity","Call with address " + Contact.extractUser(call2.getRemoteAddress().asStringUriOnly()) + " answered");
                                Log.d("CallIncomingActivity", "answerCallWithoutTelephony: CallAccept");
                                call2.accept();
                                break;
                            }
                        }
                    }
                }

                // This flag tells onDestroy not to post a missed-call notification for this call.
                // onDestroy clears it again.
                UserSession.instance.answeredWithoutTelephony = true;
                Intent intent = new Intent(CallIncomingActivity.this, CallActivity.class);
                // GoToCall asks CallActivity to open on the call view. NEW_TASK lets it start
                // outside the current task.
                intent.putExtra("GoToCall", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // After answering, no call stays on the ignored list.
        UserSession.instance.ignoredCallIds.clear();
        callHandled = true;
        finish();
    }

    /**
     * Builds the screen and starts ringing. It unlocks the keyguard, loads the session and
     * contacts if needed, shows the caller, makes sure LinphoneService is running, then decides
     * whether to ring. The core listener is added last, and only if a core already exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logInfoDetail("CallIncomingActivity","onCreate,[SMA-2095] Telephony connections: " + MyConnectionService.registry.getConnectionCount());
        super.onCreate(savedInstanceState);
        // Both handlers are created on the main thread, so anything posted to them runs on the UI
        // thread.
        ringHandler = new Handler();
        secondaryHandler = new Handler();
        KeyguardManager keyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("CallIncomingActivity");
        deviceLocked = keyguardManager.isKeyguardLocked();
        AppLogger.logDebugDetail("CallIncomingActivity","Is device locked: " + deviceLocked);
        // The post-increment means the check sees 0 only on the first pass for this instance.
        if (keyguardLockCount++ == 0) {
            keyguardLock.disableKeyguard();
        }

        // Together these flags let the screen appear over the lock screen and wake the display.
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        // The session is restored from preferences when the process was started just for this
        // call. Later code reads UserSession.instance without null checks.
        if (UserSession.instance == null) {
            UserSession.instance = AppPrefsUtils.loadUser(this);
        }

        // An empty device-contact cache is filled in the background. The server contact list below
        // is loaded in place.
        if (ContactCard.allContacts == null || ContactCard.allContacts.isEmpty()) {
            LinphoneActivity.executor.submit(new ReleasedCallChecker(this, 1));
        }

        if (ServerContact.regularContacts == null || ServerContact.regularContacts.isEmpty()) {
            AppPrefsUtils.loadContacts(this);
        }

        setContentView(R.layout.call_incoming_activity_new);
        nameText = findViewById(R.id.display_name);
        numberText = findViewById(R.id.number_label);
        statusText = findViewById(R.id.state_label);
        detailText = findViewById(R.id.detail_label);
        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);
        FloatingActionButton fabAccept = findViewById(R.id.fab_accept);
        declineButton = findViewById(R.id.fab_decline);
        RelativeLayout top = findViewById(R.id.top_layout);
        FloatingActionButton bottom = findViewById(R.id.bottom_layout);
        RelativeLayout bottom2 = findViewById(R.id.dual_layout);
        callerAvatar = findViewById(R.id.caller_avatar);
        topLayout = findViewById(R.id.top_rl);
        leftLayout = findViewById(R.id.left_ll);
        rightLayout = findViewById(R.id.right_ll);
        answerSwipeButton = findViewById(R.id.answer_swipe_btn);
        // The swipe button's state changes are forwarded to a listener bound to this activity.
        answerSwipeButton.setOnStateChangeListener(new com.google.firebase.messaging.r_2(29, this));
        answerSwipeButton.setEnabledDrawable(ContextCompat.getDrawable(this, R.drawable.green_swipe_switch));
        answerSwipeButton.setDisabledDrawable(ContextCompat.getDrawable(this, R.drawable.swipe_switch_icon));

        // Without extras, action, number, callerName and callId stay null. The name then falls
        // back to a contact lookup on a null number.
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            Bundle bundle = this.getIntent().getExtras();
            action = bundle.getString("action");
            number = bundle.getString("number");
            callerName = bundle.getString("callername");
            callId = bundle.getString("callId");
            AppLogger.logDebugDetail("CallIncomingActivity","Action: " + action + ", Number: " + number + ", Caller name: " + callerName + ", Call ID: " + callId);
        }

        // Locks the screen to portrait orientation.
        this.setRequestedOrientation(1);
        applyTextColors();
        statusText.setText(getString(R.string.incoming_call_label));
        // A caller name from the intent takes priority. Otherwise the number is looked up in the
        // contacts. With no match, the "not a contact" label and the unknown-avatar image are
        // shown.
        if (this.callerName != null && !this.callerName.equals("")) {
            nameText.setText(PhoneFormatter.format(this.callerName));
        } else {
            Contact contact = ContactUtility.findContact(this.number);
            if (contact != null) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(PhoneFormatter.format(contact.getInitial(this)));
                // The avatar image is loaded only when the contact has a URL and Gravatar is
                // enabled. The initials label is hidden, and the image request's error callback
                // receives this contact.
                if (contact.getAvatarUrl() != null && !contact.getAvatarUrl().equals("") && AppLogger.isGravitarEnabled(this)) {
                    detailText.setVisibility(View.GONE);
                    ImageLoadRequest iibuilder = new ImageLoadRequest(this);
                    iibuilder.path = contact.getAvatarUrl();
                    iibuilder.errorImage = new CallStatusUpdater(this, contact, 0);
                    iibuilder.target = callerAvatar;
                    AppLogger.loadImage(iibuilder);
                } else {
                    // With no image, the placeholder avatar is dimmed to 26 percent opacity and
                    // the contact's initials are drawn over it.
                    callerAvatar.setAlpha(0.26F);
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(contact.getInitials(this));
                }
            } else {
                detailText.setVisibility(View.GONE);
                nameText.setText(R.string.not_a_contact);
                callerAvatar.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_unknown_avatar));
            }
        }

        numberText.setText(PhoneFormatter.format(this.number));
        callStateListener = new IncomingCallCoreListener(this);
        // If the service is already up, setup continues at once. Otherwise the service is started
        // and a wait thread is run with a null second argument.
        if (LinphoneService.isReady()) {
            AppLogger.logDebugDetail("CallIncomingActivity","LinphoneService already created on incoming call start, continuing");
            onServiceReady();
        } else {
            AppLogger.logDebugDetail("CallIncomingActivity","Must start LinphoneService on incoming call start");
            try {
                startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
                serviceThread = new CallWaitThread(this, null);
                serviceThread.start();
            } catch (Exception e) {
                AppLogger.logInfoDetail("CallIncomingActivity","starting Linphone service error: " + e.toString());
            }
        }

        // The call is looked up now so the button handlers have incomingCall. The result is
        // ignored: a null call is handled in each handler.
        findIncomingCall();
        // Listener kinds 0 and 1 are accept and decline. The three area listeners are told apart
        // by kinds 0, 1 and 2.
        fabAccept.setOnClickListener(new IncomingCallButtonListener(this, 0));
        declineButton.setOnClickListener(new IncomingCallButtonListener(this, 1));
        top.setOnClickListener(new IncomingCallClickListener(this, 0));
        bottom2.setOnClickListener(new IncomingCallClickListener(this, 1));
        bottom.setOnClickListener(new IncomingCallClickListener(this, 2));
        activeInstance = this;
        AppLogger.logDebugDetail("CallIncomingActivity","Starting to ring");
        // The telephony call state is queried only with READ_PHONE_STATE granted. Without it,
        // ringing and vibration are skipped entirely.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            AppLogger.logDebugDetail("CallIncomingActivity","Currently on call, not starting ringtone or vibration...");
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            Core linphoneCore = CallManager.getCore();
            // The new call itself is one core call, so more than one call means the user is
            // already on a SIP call. An off-hook cellular call counts as well.
            boolean onLinphoneCall = linphoneCore != null && linphoneCore.getCalls().length > 1;
            boolean onAnyCall = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK || onLinphoneCall;
            AppLogger.logDebugDetail("CallIncomingActivity","on linphone call is " + onLinphoneCall + ", on any call is " + onAnyCall);
            if (onAnyCall) {
                AppLogger.logDebugDetail("CallIncomingActivity","Currently on call, not starting ringtone or vibration...");
            } else {
                AppLogger.logDebugDetail("CallIncomingActivity","In foreground when call received is " + CallNotificationUtility.inForeground + ", is device locked is " + deviceLocked);
                // When the app was in the background and the device was locked at arrival, this
                // screen stays silent.
                if (!CallNotificationUtility.inForeground && deviceLocked) {
                    AppLogger.logDebugDetail("CallIncomingActivity","Should not ring because of device state when call received, aborting...");
                } else {
                    audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                    // MODE_RINGTONE is set before playback. stopRinging2 resets the mode only on
                    // devices that need the Galaxy hack.
                    audioManager.setMode(AudioManager.MODE_RINGTONE);
                    // Vibration requires both the core config flag and the user's vibration
                    // preference, and each defaults to true. A missing core config disables it.
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        AccountSettings accountSettings = AccountSettings.getInstance();
                        if (accountSettings.getConfig() != null && accountSettings.getConfig().getBool("app", "incoming_call_vibration", true) && CallIdMapper.getBoolean(PreferenceManager.getDefaultSharedPreferences(this), "vibration.enable", true)) {
                            AppPrefsUtils.vibrateForEvent(1, this);
                        }
                    }

                    try {
                        ringHandler = new Handler();
                        ringtonePlayer = new MediaPlayer();
                        // Focus is requested before the player is prepared, so focusRequest is set
                        // for stopRinging2 to abandon even if playback later fails.
                        requestAudioFocus();
                        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        AccountSettings settings = AccountSettings.getInstance();
                        // The system default ringtone URI is used unless the core config holds a
                        // non-empty "ringtone" value in the "app" section.
                        String defaultRingtoneUri = Settings.System.DEFAULT_RINGTONE_URI.toString();
                        String configuredRingtone = settings.getConfig().getString("app", "ringtone", defaultRingtoneUri);
                        if (configuredRingtone != null && configuredRingtone.length() != 0) {
                            defaultRingtoneUri = configuredRingtone;
                        }

                        try {
                            if (defaultRingtoneUri.startsWith("content://")) {
                                ringtonePlayer.setDataSource(this, Uri.parse(defaultRingtoneUri));
                            } else {
                                FileInputStream fileInputStream = new FileInputStream(defaultRingtoneUri);
                                ringtonePlayer.setDataSource(fileInputStream.getFD());
                                // The stream is closed right after setDataSource has taken the
                                // descriptor, so no file handle stays open.
                                fileInputStream.close();
                            }
                        } catch (IOException e) {
                            AppLogger.logErrorDetail(e.getMessage(),"[Manager] Cannot set ringtone");
                        }

                        // Usage 6 is USAGE_NOTIFICATION_RINGTONE. Flag 1 is
                        // FLAG_AUDIBILITY_ENFORCED.
                        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(6).setFlags(1).build();
                        // Stream 2 is STREAM_RING, so the ringtone follows the ring volume. For
                        // example, level 5 of max 7 gives 0.714 on both channels.
                        float volume = (float) audioManager.getStreamVolume(2) / (float) audioManager.getStreamMaxVolume(2);
                        ringtonePlayer.setAudioAttributes(audioAttributes);
                        ringtonePlayer.setVolume(volume, volume);
                        ringtonePlayer.prepare();
                        // Looping makes the ringtone repeat until stopRinging2 stops it.
                        ringtonePlayer.setLooping(true);
                        // Mode 2 is RINGER_MODE_NORMAL. In vibrate mode the player is prepared but
                        // never started.
                        if (audioManager.getRingerMode() == 2) {
                            ringtonePlayer.start();
                        }
                    } catch (Exception e) {
                        AppLogger.logErrorDetail(e.getMessage(),"[Manager] Cannot handle incoming call");
                    }
                }
            }
        }

        // If the core does not exist yet, the listener is first added in onResume.
        if (CallManager.getCore() != null) {
            CallManager.getInstance().core.addListener(callStateListener);
        }
    }

    /**
     * Cleans up when the screen closes. If the call was neither answered nor declined here, it may
     * post a missed-call notification. It then stops ringing, re-enables the keyguard, cancels the
     * delayed checker and threads, and unregisters from LinphoneService when needed.
     */
    @Override
    public void onDestroy() {
        AppLogger.logInfoDetail("Incoming Call Activity","onDestroy ");
        Core core;
        // A decline from this screen skips the missed-call check, because the call was handled on
        // purpose.
        if (!mAlreadyAcceptedOrDeniedCall) {
            AppLogger.logInfoDetail("Incoming Call Activity","onDestroy !mAlreadyAcceptedOrDeniedCall");
            core = CallManager.getCore();
            boolean noIncomingCall = true;
            if (core != null) {
                AppLogger.logInfoDetail("Incoming Call Activity","Existing call count = " + CallManager.getInstance().core.getCalls().length);
                int i;
                // Any other call that is still ringing and not ignored means the user is still
                // being offered a call, so no notification is posted.
                for (i = 0; i < CallManager.getInstance().core.getCallsNb(); ++i) {
                    Call call = CallManager.getInstance().core.getCalls()[i];
                    if (!isIgnoredCall(call) && (Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState())) {
                        AppLogger.logInfoDetail("Incoming Call Activity","Existing call state = " + call.getState());
                        noIncomingCall = false;
                    }
                }
            }
            AppLogger.logDebugDetail("CallIncomingActivity","onDestroy call status: " + (incomingCall != null ? String.valueOf(incomingCall.getCallLog().getStatus()) : "null") + ", reason: " + (incomingCall != null ? incomingCall.getReason() : "null"));
            // A notification is posted only when all of these hold: no other ringing call, no
            // calls dismissed with Back, not answered without telephony, the views exist, and this
            // call is logged as missed or aborted and has reached End, Error or Released.
            if (noIncomingCall && (UserSession.instance.ignoredCallIds == null || UserSession.instance.ignoredCallIds.isEmpty()) && !UserSession.instance.answeredWithoutTelephony && nameText != null && numberText != null && incomingCall != null && (incomingCall.getCallLog().getStatus() == Call.Status.Missed || incomingCall.getCallLog().getStatus() == Call.Status.Aborted) && (incomingCall.getState() == Call.State.End || incomingCall.getState() == Call.State.Error || incomingCall.getState() == Call.State.Released)) {
                // callHandled is set by answerCall and declineCall, so a handled call never
                // produces this notification.
                if (!callHandled) {
                    String title = this.getString(R.string.notification_title_missed_call);
                    String message = this.getString(R.string.notification_desc_missed_call) + " ";
                    // The caller label comes from the on-screen name first, then from a contact
                    // lookup, and finally from the "not a contact" text.
                    if (!this.nameText.getText().toString().equals("")) {
                        message = message + PhoneFormatter.format(this.nameText.getText().toString());
                    } else if (incomingCall != null) {
                        Contact contact = ContactUtility.findContact(Contact.extractUser(incomingCall.getRemoteAddress().asStringUriOnly()));
                        if (contact != null) {
                            message = message + PhoneFormatter.format(contact.getInitial(this));
                        } else {
                            message = message + getString(R.string.not_a_contact);
                        }
                    } else {
                        message = message + getString(R.string.not_a_contact);
                    }
                    String fromUid = Contact.extractUser(incomingCall.getRemoteAddress().asStringUriOnly());
                    String callId = incomingCall.getCallLog().getCallId();
                    AppLogger.logDebugDetail("CallIncomingActivity","Missed call notification, title: " + title + ", message: " + message + ", from uid: " + fromUid + ", call id: " + callId);
                    CallNotificationUtility.showMissedCallNotification(this, title, message, fromUid, callId);
                    // The call-history badge is refreshed right after the notification, so the
                    // count includes this call.
                    CallHistoryFragment.updateBadgeCount(this);
                }
            } else if (UserSession.instance.answeredWithoutTelephony) {
                UserSession.instance.answeredWithoutTelephony = false;
            }
        } else {
            AppLogger.logInfoDetail("Incoming Call Activity","onDestroy NOT !mAlreadyAcceptedOrDeniedCall");
        }

        AppLogger.logInfoDetail("Incoming Call Activity"," on Destroy stopRinging");
        stopRinging2();
        activeInstance = null;
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        // Removes the pending release check and any other queued work, so nothing runs after the
        // activity is gone.
        if (releaseHandler != null) {
            AppLogger.logInfoDetail("Incoming Call Activity","releasedCallHandler removing");
            releaseHandler.removeCallbacks(releasedCallChecker);
            releaseHandler.removeCallbacksAndMessages(null);
        }

        // Both wait threads are interrupted and dropped. A null thread means it was never started
        // on this path.
        if (callWaitThread != null) {
            AppLogger.logInfoDetail("Incoming Call Activity","mCallWaitThread removing");
            callWaitThread.interrupt();
            callWaitThread = null;
        }

        if (serviceThread != null) {
            AppLogger.logInfoDetail("Incoming Call Activity","mServiceThread removing");
            serviceThread.interrupt();
            serviceThread = null;
        }

        // The service registration is dropped after a push-started call, or when the app is in the
        // background. A foreground app keeps it.
        if (MyFirebaseMessagingService.active) {
            AppLogger.logInfoDetail("Incoming Call Activity","MyFirebaseMessagingService.isNotificationCall unregisterFromLinphone");
            LinphoneService.unregisterFromLinphone(CallIncomingActivity.class.getName());
            MyFirebaseMessagingService.active = false;
        } else if (!LinphoneService.appInForeground) {
            AppLogger.logInfoDetail("Incoming Call Activity","!LinphoneService.appInForeground");
            LinphoneService.unregisterFromLinphone(CallIncomingActivity.class.getName());
        } else {
            AppLogger.logInfoDetail("Incoming Call Activity","!MyFirebaseMessagingService.isNotificationCall");
        }

        super.onDestroy();
    }

    /**
     * Back dismisses the call without declining it. The call ID goes on the ignored list, its
     * telephony connection is destroyed and removed, and ringing stops. The core call itself is
     * not declined here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.logDebugDetail("CallIncomingActivity button press","Keycode: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a null incomingCall, nothing is added and the set is only logged.
            if (incomingCall != null) {
                UserSession.instance.ignoredCallIds.add(incomingCall.getCallLog().getCallId());
            }
            AppLogger.logDebugDetail("Call ID",UserSession.instance.ignoredCallIds.toString());

            MyConnection connection = null;
            if (incomingCall != null) {
                connection = MyConnectionService.registry.findConnection(incomingCall.getCallLog().getCallId(), Contact.extractUser(incomingCall.getRemoteAddress().asStringUriOnly()));
            }
            if (connection != null) {
                AppLogger.logDebugDetail("Telephony","Call rejected");
                connection.selfDestroy();
                MyConnectionService.registry.removeConnection(incomingCall.getCallLog().getCallId(), Contact.extractUser(incomingCall.getRemoteAddress().asStringUriOnly()));
            }
            AppLogger.logInfoDetail("Incoming Call Activity", " onKeyDown stopRinging");
            stopRinging2();
        }
        // The key event always reaches the base class, so Back keeps its normal effect.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releasing volume-down silences the ringtone and vibration by stopping all ringing. The call
     * stays offered.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLogger.logDebugDetail("CallIncomingActivity onKeyUp button press","Keycode: " + keyCode);
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            AppLogger.logDebugDetail("CallIncomingActivity","Volume down pressed -- muting ringtone stream");
            try {
                AppLogger.logInfoDetail("Incoming Call Activity", " onKeyUp stopRinging");
                stopRinging2();
            } catch (SecurityException se) {
                se.printStackTrace();
                AppLogger.logErrorDetail("CallIncomingActivity","onKeyUp error, user has Do Not Disturb enabled, cannot set stream volume");
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        Core core = CallManager.getCore();
        if (core != null) {
            // The listener is removed on every pause and re-added in onResume.
            core.removeListener(callStateListener);
        }
        AppLogger.logDebugDetail("CallIncomingActivity","onPause");
        super.onPause();
    }

    /**
     * Grant results are only logged. Denied permissions do not change the call flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int idx = 0; idx < permissions.length; ++idx) {
            AppLogger.logInfo("[Permission] " + permissions[idx] + " is " + (grantResults[idx] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        }

    }

    /**
     * Each resume routes audio to Bluetooth when available, registers the core listener once, and
     * finishes if the core has no calls left. It also refreshes the queue list from the view
     * model.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logDebugDetail("CallIncomingActivity","onResume");

        // Set again because onDestroy of an older instance may have cleared the shared static.
        activeInstance = this;

        // Audio is routed over Bluetooth only when a Bluetooth path exists and a call was found.
        // The connection may be null.
        if (hasTelephonyConnection() && incomingCall != null) {
            MyConnection connection = MyConnectionService.registry.findConnection(incomingCall.getCallLog().getCallId(), Contact.extractUser(incomingCall.getRemoteAddress().asStringUriOnly()));
            AudioRouteHelper.useBluetoothRoute(connection);
        }

        Core core = CallManager.getCore();
        if (core != null) {
            // Removing first keeps a single registration when onCreate already added it.
            core.removeListener(callStateListener);
            core.addListener(callStateListener);
        }
        // If a call was found but the core now has no calls, the call ended while paused, so the
        // screen declines and finishes.
        if (core != null && core.getCallsNb() == 0 && (incomingCall != null)) {
            AppLogger.logDebugDetail("CallIncomingActivity","onResume() finishing, no calls");
            cleanUpResources2(true);
        }

        // Each resume re-arms declineCall, even after an earlier decline.
        mAlreadyAcceptedOrDeniedCall = false;
        // The repository fetches the agent's queues. Results are observed for as long as this
        // activity's lifecycle lasts.
        ViewModelProvider dataHandler = new ViewModelProvider(this);
        TimeClockViewModel viewModel = dataHandler.get(TimeClockViewModel.class);
        repository.AgentRepository dataManager = viewModel.repository;
        dataManager.fetchQueues(this, true);
        dataManager.getQueues().observe(this, new ObserverDispatcher(9, this));
    }

    /**
     * Asks for the microphone permission, and for the camera when video may be used. It registers
     * the network receiver, marks the incoming-call flow as started, and finishes at once if the
     * push for this call ID was already cancelled.
     */
    @Override
    public void onStart() {
        super.onStart();
        activeInstance = this;

        ArrayList<String> permissionsToCheck = new ArrayList<>();
        // The permission states are read from the package manager and logged before deciding what
        // to request.
        int readState = this.getPackageManager().checkPermission("android.permission.RECORD_AUDIO", this.getPackageName());
        AppLogger.logInfo("[Permission] Record audio permission is " + (readState == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        int cameraState = this.getPackageManager().checkPermission("android.permission.CAMERA", this.getPackageName());
        AppLogger.logInfo("[Permission] Camera permission is " + (cameraState == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        if (readState != PackageManager.PERMISSION_GRANTED) {
            AppLogger.logInfo("[Permission] Asking for record audio");
            permissionsToCheck.add("android.permission.RECORD_AUDIO");
        }

        AccountSettings settings = AccountSettings.getInstance();
        // The camera is requested when the core starts video automatically or the account allows
        // video.
        if ((settings.getCore() != null && settings.getCore().getVideoActivationPolicy().getAutomaticallyInitiate()) || AccountSettings.getInstance().isVideoAllowed()) {
            if (cameraState != PackageManager.PERMISSION_GRANTED) {
                AppLogger.logInfo("[Permission] Asking for camera");
                permissionsToCheck.add("android.permission.CAMERA");
            }
        }

        if (permissionsToCheck.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsToCheck.toArray(new String[permissionsToCheck.size()]), 0);
        }

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From Android 13, the receiver is registered as not exported, so other apps cannot send
        // it broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(networkReceiver, filter);
        }

        LinphoneActivity.incomingCallStarted = true;

        // A call that was cancelled before this screen started has its ID entry updated. The
        // screen then ends through the decline cleanup.
        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("callId") != null) {
            if (MyFirebaseMessagingService.isCallCancelled(this,this.getIntent().getExtras().getString("callId"))) {
                MyFirebaseMessagingService.updateCallIdSet(this,this.getIntent().getExtras().getString("callId"), false);
                AppLogger.logDebugDetail("CallIncomingActivity","call has been cancelled, finishing...");
                cleanUpResources2(true);
            }
        }

        AppLogger.logDebugDetail("CallIncomingActivity","onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLogger.logDebugDetail("CallIncomingActivity","onStop");
        try {
            // A failed unregister is only printed, so onStop always finishes.
            if (null != networkReceiver) this.unregisterReceiver(networkReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Window focus changes are passed to LinphoneService.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AppLogger.logDebugDetail("CallIncomingActivity","onWindowFocusChanged, hasFocus: " + hasFocus);
        LinphoneService.onWindowFocusChanged(hasFocus);
    }

    /**
     * Cancels every incoming-call notification tracked in both pending maps, then empties them.
     * Current entries hold the call ID as the map value, and older entries use the call ID as the
     * key. Each ID is turned into a notification ID by CallIdMapper.
     */
    public void rejectPendingNotifications() {
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
        for (String key : (Set<String>) MyConnection.pendingCallIds.keySet()) {
            AppLogger.logDebugDetail("CallIncomingActivity", "Rejecting incoming call notification for call id " + (String) MyConnection.pendingCallIds.get(key));
            notificationHelper.cancel(CallIdMapper.toNotificationId((String) MyConnection.pendingCallIds.get(key)));
        }

        for (String olderCallId : (Set<String>) MyConnection.olderPendingCallIds.keySet()) {
            AppLogger.logDebugDetail("CallIncomingActivity", "Rejecting incoming call notification for call id " + olderCallId);
            notificationHelper.cancel(CallIdMapper.toNotificationId(olderCallId));
        }

        // The maps are cleared only after both loops finish, so each loop works on an unchanged
        // key set.
        MyConnection.pendingCallIds.clear();
        MyConnection.olderPendingCallIds.clear();
    }

    /**
     * Shows the queue or walk-in label and icon for the current isQueueCall value. titleText and
     * subtitleText are not null-checked, so this must only run after onCreate has bound the views.
     */
    public void updateCallQueueUi() {
        String label = getString(isQueueCall ? R.string.caller_queued : R.string.caller_walk_in);
        titleText.setText(label);
        subtitleText.setText(label);
        Drawable drawable;
        if (isQueueCall) {
            drawable = ContextCompat.getDrawable(this, R.drawable.queue_icon);
        } else {
            drawable = ContextCompat.getDrawable(this, R.drawable.walk_in_icon);
        }
        // The same icon goes on the swipe button and the decline button.
        if (answerSwipeButton != null) {
            answerSwipeButton.setHangupDrawableForCallQueueStatus(drawable);
        }
        if (declineButton != null) {
            declineButton.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Only for a dark grey_0 color are the name, number and status texts recolored. Otherwise the
     * layout's colors stay.
     */
    public void applyTextColors() {
        if (CallActivity.isColorDark(getColor(R.color.grey_0))) {
            if (nameText != null) {
                nameText.setTextColor(ContextCompat.getColor(this, R.color.calender_line));
            }
            if (numberText != null) {
                numberText.setTextColor(ContextCompat.getColor(this, R.color.calender_line));
            }
            if (statusText != null) {
                statusText.setTextColor(ContextCompat.getColor(this, R.color.calender_line));
            }
        }
    }

    /**
     * Ends the screen. With decline true, the telephony connection is destroyed and removed. The
     * ignored IDs and all pending call notifications are always cleared before finishing.
     */
    public void cleanUpResources2(boolean decline) {
        String callIdString = "";
        String callerNumber =  "";

        AppLogger.logDebugDetail("CallIncomingActivity","cleanUpResources");
        if (incomingCall != null){
            CallLog callLog = incomingCall.getCallLog();

            if (callLog != null){
                callIdString = callLog.getCallId();
            }

            Address fromAddress = incomingCall.getRemoteAddress();
            if (fromAddress != null) {
                callerNumber = fromAddress.asStringUriOnly();
            }
        }


        // With no call ID and no address, there is nothing to look up. Pending notifications are
        // cancelled and the screen finishes, and the ignored list is left as it is.
        if ("".equals(callIdString) && "".equals(callerNumber)) {
            AppLogger.logDebugDetail("Telephony","callId and number are empty, returning early from cleanUpResources()");
            AppLogger.logDebugDetail("CallIncomingActivity","calling cancelAllCalls()");
            rejectPendingNotifications();
            AppLogger.logDebugDetail("CallIncomingActivity","calling finish()");
            finish();
        } else {
            if (decline) {
                AppLogger.logDebugDetail("Telephony","MyConnectionService.getConnection calling");
                AppLogger.logDebugDetail("Telephony","callId = " + callIdString);
                AppLogger.logDebugDetail("Telephony","number = " + callerNumber);
                // This lookup uses the full address string from the call, not the user part used
                // by the other lookups.
                MyConnection connection = MyConnectionService.registry.findConnection(callIdString, callerNumber);
                if (connection != null) {
                    AppLogger.logDebugDetail("Telephony","Call rejected");
                    connection.selfDestroy();
                } else {
                    AppLogger.logDebugDetail("Telephony","connection is null so can't connection.selfDestroy ore remove from List");
                }

                try {
                    // Removal runs even when no connection was found. Its exceptions are ignored,
                    // so finish still runs.
                    MyConnectionService.registry.removeConnection(callIdString, callerNumber);
                } catch (Exception ignored) {}
            }

            UserSession.instance.ignoredCallIds.clear();
            rejectPendingNotifications();
            AppLogger.logDebugDetail("CallIncomingActivity","finish()");
            finish();
        }
    }

    /**
     * Declines the call once: it declines the core call, destroys and removes its connection,
     * marks it handled and finishes through cleanUpResources2. Later calls return at once until
     * onResume resets the guard.
     */
    public void declineCall() {

        if (mAlreadyAcceptedOrDeniedCall) {
            return;
        }

        mAlreadyAcceptedOrDeniedCall = true;
        AppPrefsUtils.vibrateForEvent(9, this);
        AppLogger.logDebugDetail("CallIncomingActivity","decline(), finishing...");

        if (incomingCall != null) {
            // The core call is declined before the connection is destroyed. A null incomingCall
            // skips both steps and only cleans up.
            incomingCall.decline(Reason.Declined);

            MyConnection connection = MyConnectionService.registry.findConnection(incomingCall.getCallLog().getCallId(), Contact.extractUser(incomingCall.getRemoteAddress().asStringUriOnly()));

            if (connection != null) {
                AppLogger.logDebugDetail("Telephony","Call rejected");
                connection.selfDestroy();
                MyConnectionService.registry.removeConnection(incomingCall.getCallLog().getCallId(),Contact.extractUser(incomingCall.getRemoteAddress().asStringUriOnly()));
            }
        }
        // Marked handled before cleanup, so onDestroy never reports this call as missed.
        callHandled = true;
        cleanUpResources2(true);
    }

    /**
     * Returns true when audio can go over Bluetooth. If Bluetooth support is enabled and a
     * connection exists, that connection's Bluetooth devices also count. In every other case only
     * the system Bluetooth output is checked.
     */
    public boolean hasTelephonyConnection() {
        if (BluetoothSupport.isEnabled(this) && MyConnectionService.hasConnections()) {
            return MyConnectionService.getFirstConnection().hasBluetoothDevices() || AudioRouteHelper.hasBluetoothOutput();
        } else {
            return AudioRouteHelper.hasBluetoothOutput();
        }
    }

    /**
     * Matches a core call to this screen by comparing the intent's number with the user part of
     * the call's remote address. A null number never matches.
     */
    public boolean isCurrentCall(Call call) {
        AppLogger.logDebugDetail("CallIncomingActivity","isCurrentCall, this connection's number is " + number + " and call's address is " + Contact.extractUser(call.getRemoteAddress().asStringUriOnly()));
        return number != null && number.equals(Contact.extractUser(call.getRemoteAddress().asStringUriOnly()));
    }

    /**
     * Stores and reports the first core call that is not ignored, is ringing or in early media,
     * and has this screen's number. Returns false when there is no core or no call matches.
     */
    public boolean findIncomingCall() {
        if (CallManager.getCore() != null) {
            AppLogger.logDebugDetail("CallIncomingActivity","Number active calls: " + CallManager.getInstance().core.getCallsNb());
            // getCalls() is fetched again on each pass and indexed by getCallsNb(), so both must
            // describe the same call list.
            for (int idx = 0; idx < CallManager.getInstance().core.getCallsNb(); ++idx) {
                Call call = CallManager.getInstance().core.getCalls()[idx];
                if (!isIgnoredCall(call) && (Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState()) && isCurrentCall(call)) {
                    AppLogger.logDebugDetail("CallIncomingActivity","Found call with address " + call.getRemoteAddress().asStringUriOnly());
                    incomingCall = call;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Continues setup once LinphoneService is running. It switches the user online if needed,
     * routes audio to Bluetooth, shows the calling label, starts the call wait thread and
     * schedules the release check 5 seconds later.
     */
    public void onServiceReady() {
        AppLogger.logDebugDetail("CallIncomingActivity","onServiceReady");

        if (CallManager.shouldChangeToOnline()) {
            AppLogger.logDebugDetail("CallIncomingActivity","Changing status to online");
            CallManager.getInstance().changeToOnline();
        }

        CallManager.getCore();
        // When onCreate calls this, findIncomingCall has not run yet, so incomingCall is usually
        // still null and routing is skipped.
        if (hasTelephonyConnection() && incomingCall != null) {
            MyConnection connection = MyConnectionService.registry.findConnection(incomingCall.getCallLog().getCallId(), Contact.extractUser(incomingCall.getRemoteAddress().asStringUriOnly()));
            AudioRouteHelper.useBluetoothRoute(connection);
        }

        // When a wait thread calls this before the layout is bound, the status view is looked up
        // again.
        if (statusText == null) {
            statusText = findViewById(R.id.state_label);
        }

        statusText.setText(getString(R.string.calling));

        callWaitThread = new CallWaitThread(this);
        callWaitThread.start();
        releaseHandler = new Handler();
        // onDestroy removes this delayed check, so it never runs after the activity is destroyed.
        releaseHandler.postDelayed(releasedCallChecker, 5000L);
    }
}
