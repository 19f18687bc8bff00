/*
 * Adapts one Telecom Connection to the Linphone call it stands for, pairing them by comparing the
 * connection's address with the user part of each call's remote URI. Telecom callbacks such as
 * answer, reject, hold, unhold, DTMF and disconnect look up the paired Linphone call through the
 * shared core, act on it, then update the Connection state. Tear-down goes through selfDestroy,
 * which disconnects and destroys the Connection and removes it from MyConnectionList.
 * rejectPendingCalls instead clears the static pending-id maps, their notifications, every listed
 * connection and session state at once.
 */
package com.lanralin.snapmobileandroid.objects;

import androidx.core.app.NotificationManagerCompat;

import app.permissions.BluetoothSupport;

import app.util.CallIdMapper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.util.Log;

import app.activity.listeners.CallManager;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.utilities.CallNotificationUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import callservice.ServiceManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.receivers.BluetoothManager;

public final class MyConnection extends Connection {
    static final String LOG_TAG = "MyConnection";
    /**
     * Remote number for this connection; isCurrentCall compares it as-is, without normalizing, to
     * the user part of a Linphone call's URI.
     */
    public final String address;
    /**
     * Set for every listed connection by MyConnectionList.setAudioRouteListener and told the route
     * in onCallAudioStateChanged.
     */
    public AudioRouteListener audioRouteListener;
    public final String callId;
    public final String callerName;
    public final Context context;
    /**
     * Notification cancelled by onAnswer once the call is accepted.
     */
    public int notificationId;

    /**
     * Shared by all connections; rejectPendingCalls turns each value into a notification id to
     * cancel, then empties the map.
     */
    public static final HashMap<String, String> pendingCallIds = new HashMap<>();
    /**
     * Unlike pendingCallIds, rejectPendingCalls turns each key of this map into the notification
     * id it cancels.
     */
    public static final HashMap<String, String> olderPendingCallIds = new HashMap<>();
    /**
     * Shared across connections and overwritten by each onCallAudioStateChanged that has Bluetooth
     * permission, so it holds the most recent device list.
     */
    public static Collection<BluetoothDevice> bluetoothDevices;
    public static final int timeoutMillis = UserSession.instance.sipPort == 0 ? 5000 : UserSession.instance.sipPort;

    public MyConnection(Context context, String address, String callerName, String callId) {
        this.context = context;
        this.address = address;
        this.callerName = callerName;
        this.callId = callId;
    }

    /**
     * Both maps are read in full before either is cleared, so every stored id gets its
     * notification cancelled. After that, every listed connection is destroyed, the service
     * manager and ignored call ids are reset, and the class is unregistered from Linphone.
     */
    public static void rejectPendingCalls(MyConnection connection) {
        Context context = connection.context;

        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        HashMap map = pendingCallIds;
        Set keys = map.keySet();
        for (Object key : keys) {
            String callId = (String) key;
            String value = (String) map.get(callId);
            AppUtils.logDebugDetail(LOG_TAG, "Rejecting incoming call notification for call id " + value + " number = " + callId);
            notificationHelper.cancel(CallIdMapper.toNotificationId(value));
        }

        HashMap olderMap = olderPendingCallIds;
        Set olderKeys = olderMap.keySet();
        for (Object key : olderKeys) {
            String callId = (String) key;
            AppUtils.logDebugDetail(LOG_TAG, "Rejecting incoming call notification for call id (older)  callid = " + callId);
            notificationHelper.cancel(CallIdMapper.toNotificationId(callId));
        }

        map.clear();
        olderMap.clear();
        MyConnectionService.registry.getClass();
        MyConnectionList.clearConnections(MyConnection.class);
        ServiceManager.getInstance().reset();
        UserSession.instance.ignoredCallIds.clear();
        LinphoneService.unregisterFromLinphone(MyConnection.class.getName());
    }

    /**
     * With a core present, the result ignores returnValue: true when there are no calls or the
     * chosen call has no usable call id, false otherwise.
     */
    public static boolean hasNoActiveCall(MyConnection connection, boolean returnValue) {
        Core core = CallManager.getCore();
        if (core == null) {
            return returnValue;
        }

        Call[] calls = core.getCalls();
        if (calls == null || calls.length == 0) {
            return true;
        }

        Call call;
        // Prefers the core's current call and falls back to the first call, so a lone paused call
        // is still checked.
        if (core.getCurrentCall() == null) {
            call = core.getCalls()[0];
        } else {
            call = core.getCurrentCall();
        }

        // A null or empty call-log id counts as no active call, which lets the caller reject
        // pending calls.
        if (call == null || call.getCallLog().getCallId() == null || call.getCallLog().getCallId().equals("")) {
            returnValue = true;
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Checks whether the call's call-log id was added to the session's ignored ids; a null call is
     * never ignored.
     */
    public static boolean isIgnoredCall(Call call) {
        if (call == null) {
            return false;
        }
        return UserSession.instance.ignoredCallIds.contains(call.getCallLog().getCallId());
    }

    /**
     * Maps route codes matching CallAudioState's constants: 1 gives "Earpiece", 2 "Bluetooth", 8
     * "Speaker". Any other value, for example 4, falls through to "Wired headset".
     */
    public static String routeName(int route) {
        String callId;
        if (route != 1) {
            if (route != 2) {
                if (route != 8) {
                    callId = "Wired headset";
                } else {
                    callId = "Speaker";
                }
            } else {
                callId = "Bluetooth";
            }
        } else {
            callId = "Earpiece";
        }
        return callId;
    }

    /**
     * Terminates only the first Linphone call whose remote user matches this connection's address;
     * other calls are left running.
     */
    public void endCurrentCall() {
        Core core = CallManager.getCore();
        if (core != null) {
            Call[] calls = CallManager.getInstance().core.getCalls();
            for (Call call : calls) {
                AppUtils.logDebugDetail("endCurrentCall", "Call Address: " + Contact.extractUser(call.getRemoteAddress().asStringUriOnly()));
                boolean isCall = isCurrentCall(call);
                if (isCall) {
                    AppUtils.logDebugDetail(LOG_TAG, "endCurrentCall executing and this is the call that corresponds to address -- disconnecting");
                    call.terminate();
                    break;
                }
            }
        }
    }

    /**
     * Returns the first call whose remote user matches this connection's address, or null when the
     * core is missing or nothing matches.
     */
    public Call findCurrentCall() {
        Call callFound = null;
        Core core = CallManager.getCore();
        if (core != null) {
            Call[] calls = CallManager.getInstance().core.getCalls();
            for (Call call : calls) {
                AppUtils.logDebugDetail("findCurrentCall", "Call Address: " + Contact.extractUser(call.getRemoteAddress().asStringUriOnly()));
                if (isCurrentCall(call)) {
                    AppUtils.logDebugDetail(LOG_TAG, "found current call with address " + Contact.extractUser(call.getRemoteAddress().asStringUriOnly()));
                    callFound = call;
                    break;
                }
            }
        }
        return callFound;
    }

    /**
     * Marks the Connection active, and for an incoming call records in the session that it was
     * answered. The flag is needed because the context may not be an activity, and starting an
     * activity from such a context requires a new task.
     */
    public void goToCallActivity(boolean isOutgoing) {
        AppUtils.logDebugDetail(LOG_TAG, "goToCallActivity, is outgoing is " + isOutgoing);
        setActive();
        if (UserSession.instance != null) {
            if (!isOutgoing) {
                UserSession.instance.incomingCallAnswered = true;
            }
        }
        Intent intent = new Intent(context, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("number", address);
        context.startActivity(intent);
    }

    /**
     * True only when an audio state exists and lists at least one supported Bluetooth device.
     */
    public boolean hasBluetoothDevices() {
        return getCallAudioState() != null
                && getCallAudioState().getSupportedBluetoothDevices() != null
                && !getCallAudioState().getSupportedBluetoothDevices().isEmpty();
    }

    /**
     * Example: an address of 5551234 matches a call whose remote URI's user part, as extracted by
     * Contact.extractUser, is exactly 5551234; any other formatting of the same number does not
     * match.
     */
    public boolean isCurrentCall(Call call) {
        boolean returnValue = false;
        AppUtils.logDebugDetail(LOG_TAG, "isCurrentCall, this connection's number is " + this.address + " and call's address is " + Contact.extractUser(call.getRemoteAddress().asStringUriOnly()));
        returnValue = (this.address.equals(Contact.extractUser(call.getRemoteAddress().asStringUriOnly())));
        return returnValue;
    }

    /**
     * Telecom is given a disconnect cause before the Connection is destroyed. Removal from
     * MyConnectionList comes last; that removal can in turn call selfDestroy again on this
     * connection.
     */
    public void selfDestroy() {
        AppUtils.logDebugDetail(LOG_TAG, "selfDestroy with address " + this.address + ", call id: " + this.callId + ", and name: " + this.callerName);

        AppUtils.logDebugDetail(LOG_TAG, "removeHandlers");
        int disconnectCode = DisconnectCause.OTHER;
        setDisconnected(new DisconnectCause(disconnectCode));
        AppUtils.logDebugDetail(LOG_TAG, "setDisconnected");
        destroy();
        AppUtils.logDebugDetail(LOG_TAG, "calling Destroy");
        MyConnectionService.registry.getClass();
        MyConnectionList.removeConnection(callId, address);
    }

    @Override
    public void onAbort() {
        AppUtils.logDebugDetail(LOG_TAG, "onAbort");
        // The Linphone call is ended first, while this connection can still be matched to it by
        // address.
        endCurrentCall();
        selfDestroy();
    }

    @Override
    public void onAnswer() {
        AppUtils.logDebugDetail(LOG_TAG, "onAnswer");
        Core core = CallManager.getCore();
        if (core != null) {
            Call[] calls = CallManager.getInstance().core.getCalls();
            // Handles every call in one pass: ignored calls are ended and connected calls are
            // paused. The loop stops at the first incoming call whose address matches, which is
            // accepted. Example: A is connected and B rings for this connection, so A is put on
            // hold and B is answered.
            for (Call call : calls) {
                AppUtils.logDebugDetail("onAnswer", "Call Address: " + Contact.extractUser(call.getRemoteAddress().asStringUriOnly()) + ", Ignored Call: " + UserSession.instance.ignoredCallIds.toString());
                boolean ignored = isIgnoredCall(call);
                if (ignored) {
                    AppUtils.logDebugDetail(LOG_TAG, "onAnswer executing but this call has been ignored -- ending call with address " + call.getRemoteAddressAsString());
                    call.terminate();
                } else if (Call.State.Connected == call.getState()) {
                    AppUtils.logDebugDetail(LOG_TAG, "onAnswer executing, this call is in Connected state, so pausing call with address " + call.getRemoteAddressAsString());
                    call.pause();
                } else if (Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState()) {
                    boolean ignoredCall = isIgnoredCall(call);
                    if (!ignoredCall) {
                        boolean isCall = isCurrentCall(call);
                        if (isCall) {
                            AppUtils.logDebugDetail(LOG_TAG, "onAnswer executing and this is the call that corresponds to address -- answering call with address " + call.getRemoteAddressAsString());
                            Log.d(LOG_TAG, "onAnswer: CallAccept");
                            call.accept();
                            break;
                        }
                    }
                }
            }
        }

        // Runs even when no call was accepted, so the call screen opens and the Connection becomes
        // active in every case.
        goToCallActivity(false);
        NotificationManagerCompat.from(context).cancel(notificationId);
        setActive();
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
        AppUtils.logDebugDetail(LOG_TAG, "onCallAudioStateChanged");
        if (state != null) {
            // Without Bluetooth permission the device list is left unchanged and the Bluetooth
            // branch is skipped; listeners are still told the route.
            if (BluetoothSupport.hasBluetoothPermission(context)) {
                bluetoothDevices = state.getSupportedBluetoothDevices();
                if (bluetoothDevices != null) {
                    for (BluetoothDevice dev : bluetoothDevices) {
                        if (dev == null) {
                            continue;
                        }
                        AppUtils.logDebugDetail(LOG_TAG, "BT Device -- Name: " + dev.getName());
                    }
                }

                // Asks for the first Bluetooth device that is not a wearable, and returns
                // before the listeners hear of the route.
                if (state.getRoute() == CallAudioState.ROUTE_BLUETOOTH && !CallActivity.isBluetoothSelected()) {
                    // Wearables are skipped. The early return means listeners hear of the route
                    // only on a later state change. If every device is a wearable, the loop ends
                    // and listeners are told now.
                    for (final BluetoothDevice device : bluetoothDevices) {
                        if (!BluetoothManager.isWearable(device.getBluetoothClass())) {
                            requestBluetoothAudio(device);
                            return;
                        }
                    }
                }
            }

            if (audioRouteListener != null) {
                audioRouteListener.onAudioRouteChanged(state.getRoute());
            }

            // The outgoing-call screen, when one exists, gets the route as well as the
            // connection's own listener.
            CallOutgoingActivity activity = CallOutgoingActivity.instance;
            if (activity != null) {
                activity.routeCallback.onAudioRouteChanged(state.getRoute());
            }
        }
    }

    @Override
    public void onDisconnect() {
        AppUtils.logDebugDetail(LOG_TAG, "onDisconnect - LOCAL");
        endCurrentCall();
        selfDestroy();
    }

    @Override
    public void onHold() {
        AppUtils.logDebugDetail(LOG_TAG, "onHold");
        // Reads the core field directly rather than through CallManager.getCore.
        Core core = CallManager.getInstance().core;
        if (core != null) {
            // With calls present, only the call paired with this connection is paused. With none,
            // pauseAllCalls is called on the empty core.
            if (core.getCallsNb() > 0) {
                AppUtils.logDebugDetail(LOG_TAG, "has calls");
                Call currentCall = findCurrentCall();
                if (currentCall == null) {
                    AppUtils.logDebugDetail(LOG_TAG, "Call is null in onHold, aborting...");
                    // Returning here skips setOnHold, so Telecom keeps this connection's previous
                    // state when no matching call exists.
                    return;
                }
                AppUtils.logDebugDetail(LOG_TAG, currentCall.toString());
                AppUtils.logDebugDetail(LOG_TAG, currentCall.getCallLog().getCallId());
                String extractedUser = Contact.extractUser(currentCall.getRemoteAddress().asStringUriOnly());
                AppUtils.logDebugDetail(LOG_TAG, extractedUser);
                AppUtils.logDebugDetail(LOG_TAG, "Holding call with address " + currentCall.getRemoteAddressAsString());
                currentCall.pause();
            } else {
                core.pauseAllCalls();
            }
        }
        setOnHold();
    }

    @Override
    public void onPlayDtmfTone(char c) {
        AppUtils.logDebugDetail(LOG_TAG, "onPlayDtmfTone: " + c);
        Core coreUnused = CallManager.getCore();
        if (coreUnused != null) {
            // The tone goes only to the call paired with this connection; nothing is sent when
            // none matches.
            Call call = findCurrentCall();
            if (call != null) {
                AppUtils.logDebugDetail(LOG_TAG, "Sending dtmf to call with address " + call.getRemoteAddressAsString());
                call.sendDtmf(c);
            }
        }
    }

    @Override
    public void onReject() {
        AppUtils.logDebugDetail(LOG_TAG, "onReject");
        Core core = CallManager.getCore();
        if (core != null) {
            // Ignored calls are skipped, and only a ringing or early-media call matching this
            // address is ended. The Connection is destroyed afterwards whether or not such a call
            // was found.
            for (int i = 0; i < CallManager.getInstance().core.getCallsNb(); i++) {
                Call call = CallManager.getInstance().core.getCalls()[i];
                boolean ignored = isIgnoredCall(call);
                if (ignored) {
                    AppUtils.logDebugDetail(LOG_TAG, "Call is ignored, continuing...");
                } else if ((Call.State.IncomingReceived == call.getState() || Call.State.IncomingEarlyMedia == call.getState()) && isCurrentCall(call)) {
                    AppUtils.logDebugDetail(LOG_TAG, "Ending call with address " + call.getRemoteAddressAsString());
                    call.terminate();
                    break;
                }
            }
        }
        selfDestroy();
    }

    @Override
    public void onSilence() {
        AppUtils.logDebugDetail(LOG_TAG, "onSilence");
        // When the incoming-call screen is showing it stops ringing itself; otherwise the
        // incoming-call notification is posted again, with true as its last argument.
        boolean isActive = CallIncomingActivity.isActive();
        if (isActive) {
            AppUtils.logDebugDetail(LOG_TAG, "onSilence CallIncomingActivity.instance().stopRinging()");
            CallIncomingActivity.activeInstance.stopRinging2();
        } else {
            CallNotificationUtility.showIncomingCallNotification(context, this.address, this.callerName, this.callId, true);
            AppUtils.logDebugDetail(LOG_TAG, "onSilence !CallIncomingActivity.isInstantiated");
        }
    }

    @Override
    public void onUnhold() {
        AppUtils.logDebugDetail(LOG_TAG, "onUnhold");
        Core core = CallManager.getCore();
        if (core != null) {

            // With several calls, the one paired with this address is resumed. If none is paired,
            // the core's current call or else its first call is resumed instead.
            if (core.getCallsNb() > 1) {

               Call call = findCurrentCall();

                if (call != null) {
                    AppUtils.logDebugDetail(LOG_TAG, "Resuming call with address " + call.getRemoteAddressAsString());
                    call.resume();

                } else {

                    if (core.getCurrentCall() == null) {
                        call = core.getCalls()[0];
                    } else {
                        call = core.getCurrentCall();
                    }

                    if (call != null) {
                        AppUtils.logDebugDetail(LOG_TAG, "Resuming call with address " + call.getRemoteAddressAsString());
                        call.resume();
                    }
                }
            }

            else if (core.getCallsNb() == 1) {

                Call call;

                if (core.getCurrentCall() == null) {
                    call = core.getCalls()[0];
                } else {
                    call = core.getCurrentCall();
                }

                if (call != null) {
                    AppUtils.logDebugDetail(LOG_TAG, "Resuming call with address " + call.getRemoteAddressAsString());
                    call.resume();
                }
            }
        }
        // Runs even with no calls, so Telecom always sees this connection as active after unhold.
        setActive();
    }
}
