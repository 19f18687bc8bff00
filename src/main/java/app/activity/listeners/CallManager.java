package app.activity.listeners;

// Holds the app's SIP core: creates and starts it, places, accepts and routes calls.

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.util.Log;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.CallNotificationUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;

import app.callhistory.Contact;
import app.calllog2.CallUtils;
import app.dispatch.DispatchTask;

import java.io.File;
import java.util.Timer;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.core.AccountCreator;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.PresenceActivity;
import org.linphone.core.PresenceBasicStatus;
import org.linphone.core.PresenceModel;

public final class CallManager {
    private static final String TAG = "CallManager";
    private static CallManager instance;

    public final Context context;
    public final AudioManager audioManager;
    public Core core;
    public AccountCreator accountCreator;
    public boolean callGsmOn;
    public boolean authTokenRejected;
    // shown while a click-to-call request runs; DispatchTask 19 dismisses it
    public Dialog dialog;
    private boolean answering;
    private boolean outgoingScreenVisible;
    private final Timer timer = new Timer("CallManager");

    private final CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
            // Once media flows, the call is checked again a second later, on the main thread since
            // the check refreshes the call screens
            if (state == Call.State.StreamsRunning) {
                CallUtils.mainHandler.postDelayed(new CallCheckTask(CallManager.this, call), 1000);
            } else if (state == Call.State.IncomingReceived || state == Call.State.OutgoingInit) {
                handToTelecom(call, state == Call.State.IncomingReceived);
            } else if (state == Call.State.Connected || state == Call.State.End || state == Call.State.Error || state == Call.State.Released) {
                answering = false;
            }
        }
    };

    private CallManager(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Creates the manager and its core once and starts the core; a push-started core also makes
     * sure it is registered.
     */
    public static synchronized void createAndStart(Context context, boolean isPush) {
        if (instance == null) {
            instance = new CallManager(context);
        }
        CallManager manager = instance;
        if (manager.core == null) {
            String basePath = manager.context.getFilesDir().getAbsolutePath();
            File factoryConfig = new File(basePath, "linphonerc");
            manager.core = Factory.instance().createCore(basePath + "/.linphonerc", factoryConfig.exists() ? factoryConfig.getAbsolutePath() : null, manager.context);
            manager.core.addListener(manager.coreListener);
            manager.core.start();
            // The core is iterated on the main thread every 20 ms
            manager.timer.schedule(new MainThreadPostTask(manager), 0, 20);
            manager.accountCreator = manager.core.createAccountCreator(null);
            Log.d(TAG, "Core started");
        }
        if (isPush) {
            manager.core.ensureRegistered();
        }
    }

    public static CallManager getInstance() {
        return instance;
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    public static boolean isReady() {
        return instance != null && instance.core != null;
    }

    public static Core getCore() {
        return instance == null ? null : instance.core;
    }

    public static Context getContext() {
        return instance == null ? null : instance.context;
    }

    public static CallActivity getActivity() {
        return CallActivity.instance;
    }

    /**
     * The call in progress, or null when there is none (a call that ended is not in progress,
     * though the core lists it until it is released).
     */
    public static Call isInCall() {
        Core core = getCore();
        if (core == null || core.getCallsNb() == 0) {
            return null;
        }
        if (core.getCurrentCall() != null) {
            return core.getCurrentCall();
        }
        for (Call call : core.getCalls()) {
            if (call.getState() != Call.State.End && call.getState() != Call.State.Error && call.getState() != Call.State.Released) {
                return call;
            }
        }
        return null;
    }

    public static boolean isVideoEnabled() {
        Call call = isInCall();
        return call != null && call.getCurrentParams().isVideoEnabled();
    }

    /**
     * True when the telecom framework already holds a connection for this caller and call id.
     */
    public static boolean hasTelephonyConnection(String from, String callId) {
        return MyConnectionList.findConnection(callId, from) != null;
    }

    /**
     * Refreshes the in-call notification of a running call, where the app shows one.
     */
    public static void refreshCall(Call call) {
        CallActivity activity = getActivity();
        if (activity != null && call != null && call.getState() == Call.State.StreamsRunning && activity.getResources().getBoolean(R.bool.enable_call_notification)) {
            activity.showCallNotification(call);
        }
    }

    /**
     * A call the SIP core rings in or places goes to the system's telephony too (the connection
     * service then holds it); a call rung in is shown as a pushed one is, unless a push already
     * handed it over. A call whose push already shows its notification keeps the push's call id,
     * which that notification and its actions go by.
     */
    private void handToTelecom(Call call, boolean incoming) {
        String number = Contact.extractUser(call.getRemoteAddress().asStringUriOnly());
        String callId = call.getCallLog().getCallId();
        if (hasTelephonyConnection(number, callId)) {
            return;
        }
        String name = call.getRemoteAddress().getDisplayName();
        Bundle callExtras = new Bundle();
        callExtras.putString("EXTRA_CALLER_NAME", name != null ? name : number);
        callExtras.putString("EXTRA_CALLER_NUMBER", number);
        callExtras.putString("EXTRAS_PUSH_CALLERNAME", name);
        callExtras.putString("EXTRAS_CALL_ID", callId);
        PhoneAccount account = MyFirebaseMessagingService.getOrCreatePhoneAccount(context);
        Bundle extras = new Bundle();
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account.getAccountHandle());
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (incoming) {
            CallNotificationUtility.onShowIncomingCall(context, number, name, MyConnection.pendingCallIds.getOrDefault(number, callId));
            extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, Uri.fromParts("sip", number, null));
            extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, callExtras);
            telecom.addNewIncomingCall(account.getAccountHandle(), extras);
        } else {
            extras.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, callExtras);
            telecom.placeCall(Uri.fromParts("sip", number, null), extras);
        }
    }

    /**
     * True when the user's presence is not yet online.
     */
    public static boolean shouldChangeToOnline() {
        Core core = getCore();
        if (core == null) {
            return false;
        }
        PresenceModel model = core.getPresenceModel();
        return model == null || model.getBasicStatus() != PresenceBasicStatus.Open;
    }

    public void changeToOnline() {
        if (core != null) {
            core.setPresenceModel(core.createPresenceModelWithActivity(PresenceActivity.Type.Online, null));
        }
    }

    /**
     * Calls the given number or address. When another call is in progress (noActiveCall false),
     * that call is paused first so the new one becomes the current call.
     */
    public void placeCall(String to, String displayName, boolean noActiveCall) {
        if (core == null || to == null || to.isEmpty()) {
            return;
        }
        Address address = core.interpretUrl(to);
        if (address == null) {
            Log.e(TAG, "Could not interpret " + to);
            return;
        }
        if (displayName != null) {
            address.setDisplayName(displayName);
        }
        if (!noActiveCall && core.getCurrentCall() != null) {
            core.getCurrentCall().pause();
        }
        placeCall(address);
    }

    public void placeCall(Address address) {
        if (core == null || address == null) {
            return;
        }
        // The params (no video, low bandwidth on slow networks, ZRTP, record file) are built there
        app.call.listeners.CallManager.placeCall(address);
    }

    /**
     * Answers the call; a second answer while one is under way is ignored.
     */
    public boolean acceptCall(Call call) {
        if (core == null || call == null || answering) {
            return false;
        }
        answering = true;
        CallParams params = core.createCallParams(call);
        call.acceptWithParams(params);
        return true;
    }

    /**
     * Asks the server to ring the user's own phone and connect it to the given user
     * (click to call); the request runs on its own thread.
     */
    public void callUser(String user) {
        if (LinphoneActivity.isInstantiated()) {
            dialog = ProgressDialog.show(LinphoneActivity.instance, null, context.getString(R.string.shell_click_to_call_progress), true);
        }
        new Thread(new DispatchTask(this, 19, user)).start();
    }

    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public void setOutgoingScreenVisible(boolean visible) {
        this.outgoingScreenVisible = visible;
    }

    /**
     * Routes a video call's audio to the speaker unless a Bluetooth headset carries it.
     */
    public void updateState() {
        if (audioManager != null && isVideoEnabled() && !audioManager.isBluetoothScoOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
    }

    public void setBluetoothEnabled(boolean enabled) {
        if (audioManager == null) {
            return;
        }
        if (enabled) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * Starts echo canceller calibration; the core's listener reports the result, after which
     * setCalibrating(false) puts the audio back.
     */
    public void startEchoCalibration() {
        if (core == null) {
            return;
        }
        setCalibrating(true);
        core.startEchoCancellerCalibration();
    }

    public void setCalibrating(boolean calibrating) {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(calibrating);
        }
    }
}
