/*
 * One BroadcastReceiver class serves several owners; the kind set at construction picks the
 * handler, and that handler casts owner to the type it expects. Kind 0 forwards to a
 * ReceiverRegistrar. Kind 1 updates a WorkManager battery or storage constraint tracker. Kind 2
 * refreshes a connectivity monitor. Kind 3 starts a background messaging sync once and then
 * unregisters itself. Kind 4 and any other unlisted kind react to Bluetooth changes for the
 * meeting or call screen, and kind 5 posts a delayed task on connectivity change. Pairing a kind
 * with the wrong owner type fails with a ClassCastException inside onReceive.
 */
package app.ui4;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import java.util.Collection;

import org.linphone.call.CallActivity;
import org.linphone.receivers.BluetoothManager;

import app.permissions.BluetoothSupport;
import app.callhistory.Contact;
import app.connectivity.ConnectivityListener;
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker;
import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker;
import androidx.work.impl.constraints.trackers.BatteryChargingTracker;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.constraints.trackers.StorageNotLowTracker;
import androidx.work.Logger;
import app.dispatch.DispatchTask;
import app.logging.AppUtils;
import com.bumptech.glide.manager.RequestTracker;
import app.monitoring.ConnectivityMonitor;
import kotlin.jvm.internal.Intrinsics;

public final class MultiReceiver extends BroadcastReceiver {
    // Selects which of the handlers in onReceive this receiver runs.
    public final int kind;
    /**
     * Must match the type that kind expects. It is not final because kind 3 clears it to null
     * after its single sync.
     */
    public Object owner;

    /**
     * Nothing is checked here, so a kind paired with the wrong owner type only fails once a
     * broadcast arrives.
     */
    public MultiReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Fixes kind to 3, the one-shot sync handler used with this owner type.
     */
    public MultiReceiver(com.google.firebase.messaging.A_2 owner) {
        this.kind = 3;
        this.owner = owner;
    }

    /**
     * Valid only for the kind-3 owner. onReceive itself undoes the registration after the first
     * broadcast for which the owner's a() returns true.
     */
    public final void registerConnectivityReceiver() {
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Connectivity change received registered");
        }
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        ((com.google.firebase.messaging.A_2) this.owner).getContext().registerReceiver(this, intentFilter);
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action;
        switch (this.kind) {
            // The intent is ignored, so every broadcast matching the registrar's filter triggers
            // the same callback.
            case 0:
                ((ReceiverRegistrar) this.owner).onEvent();
                return;
            case 1:
                // These checks throw if the framework passes a null context or intent.
                Intrinsics.checkNotNull(context, "context");
                Intrinsics.checkNotNull(intent, "intent");
                BroadcastReceiverConstraintTracker<Boolean> tracker = (BroadcastReceiverConstraintTracker<Boolean>) ((ConstraintTracker<?>) this.owner);
                // Maps the tracker's concrete class to a sub-case: charging is 0, battery-not-low
                // is 1, and every other tracker uses the storage handling.
                switch (tracker instanceof BatteryChargingTracker ? 0 : tracker instanceof BatteryNotLowTracker ? 1 : 2) {
                    case 0:
                        // Power connected and charging set true, while power disconnected and
                        // discharging set false. A null or unlisted action leaves the state
                        // unchanged.
                        action = intent.getAction();
                        if (action != null) {
                            Logger.get().debug(Logger.tagWithPrefix("BatteryChrgTracker"), "Received ".concat(action));
                            switch (action) {
                                case "android.intent.action.ACTION_POWER_DISCONNECTED":
                                    tracker.setState(Boolean.FALSE);
                                    break;
                                case "android.os.action.DISCHARGING":
                                    tracker.setState(Boolean.FALSE);
                                    break;
                                case "android.os.action.CHARGING":
                                    tracker.setState(Boolean.TRUE);
                                    break;
                                case "android.intent.action.ACTION_POWER_CONNECTED":
                                    tracker.setState(Boolean.TRUE);
                                    break;
                            }
                        }
                        break;
                    case 1:
                        if (intent.getAction() != null) {
                            Logger.get().debug(Logger.tagWithPrefix("BatteryNotLowTracker"), "Received " + intent.getAction());
                            action = intent.getAction();
                            if (action != null) {
                                // The hash comparison only pre-selects a branch, and each branch
                                // still confirms the exact string with equals. So only
                                // BATTERY_OKAY sets true and only BATTERY_LOW sets false, and
                                // every other action is logged and ignored.
                                int hashCode = action.hashCode();
                                if (hashCode != -1980154005) {
                                    if (hashCode == 490310653 && action.equals("android.intent.action.BATTERY_LOW")) {
                                        tracker.setState(Boolean.FALSE);
                                        break;
                                    }
                                } else {
                                    if (action.equals("android.intent.action.BATTERY_OKAY")){
                                        tracker.setState(Boolean.TRUE);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        if (intent.getAction() != null) {
                            Logger.get().debug(Logger.tagWithPrefix("StorageNotLowTracker"), "Received " + intent.getAction());
                            action = intent.getAction();
                            if (action != null) {
                                // Works the same way as the battery check: DEVICE_STORAGE_OK sets
                                // true, DEVICE_STORAGE_LOW sets false, and any other action
                                // changes nothing.
                                int hashCode2 = action.hashCode();
                                if (hashCode2 != -1181163412) {
                                    if (hashCode2 == -730838620 && action.equals("android.intent.action.DEVICE_STORAGE_OK")) {
                                        tracker.setState(Boolean.TRUE);
                                        break;
                                    }
                                } else {
                                    if (action.equals("android.intent.action.DEVICE_STORAGE_LOW")){
                                        tracker.setState(Boolean.FALSE);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                }
                return;
            case 2:
                // The stored flag is always refreshed. The listener is only involved when the
                // fresh reading differs from the previous one, so repeated broadcasts with no
                // change do nothing more.
                boolean wasConnected = ((ConnectivityMonitor) this.owner).connected;
                ConnectivityMonitor monitor = (ConnectivityMonitor) this.owner;
                monitor.connected = ConnectivityMonitor.isConnected(context);
                if (wasConnected != ((ConnectivityMonitor) this.owner).connected) {
                    if (Log.isLoggable("ConnectivityMonitor", 3)) {
                        Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + ((ConnectivityMonitor) this.owner).connected);
                    }
                    ConnectivityMonitor changedMonitor = (ConnectivityMonitor) this.owner;
                    ConnectivityListener listener = changedMonitor.listener;
                    // On regaining connectivity, the handler restarts the tracker's requests while
                    // holding the listener's lock object. On losing it, the only step is
                    // getClass() on the listener, which throws if the listener is null.
                    if (changedMonitor.connected) {
                        synchronized ((com.bumptech.glide.RequestManager) listener.lock) {
                            ((RequestTracker) listener.handler).restartRequests();
                        }
                        return;
                    }
                    listener.getClass();
                    return;
                }
                return;
            case 3:
                com.google.firebase.messaging.A_2 task = (com.google.firebase.messaging.A_2) this.owner;
                // A null owner means an earlier broadcast already ran the sync. If the owner's a()
                // returns false, the receiver stays registered and waits for the next broadcast.
                if (task == null || !task.a()) {
                    return;
                }
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.");
                }
                com.google.firebase.messaging.A_2 currentTask = (com.google.firebase.messaging.A_2) this.owner;
                // The sync is enqueued with zero delay, then the receiver unregisters and drops
                // owner. Any broadcast already delivered afterwards stops at the null check above.
                currentTask.e.getClass();
                FirebaseMessaging.enqueueTaskWithDelaySeconds(currentTask, 0L);
                ((com.google.firebase.messaging.A_2) this.owner).getContext().unregisterReceiver(this);
                this.owner = null;
                return;
            case 4:
                // Refreshes the meeting's active Bluetooth device from the active connection's
                // audio state. It becomes null when there are no connections or no active
                // connection, or when the lookup throws, in which case the exception is printed.
                action = intent.getAction();
                AppUtils.logDebugDetail("MeetingActivityDebug", "BTConnectionReceiver action: " + action);
                BluetoothDevice newDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                MeetingActivity meetingActivity = (MeetingActivity) this.owner;
                String tag = MeetingActivity.TAG;
                meetingActivity.getClass();
                BluetoothDevice activeDevice = null;
                try {
                    if (MyConnectionService.hasConnections()) {
                        if (MeetingActivity.getActiveConnection() != null) {
                            activeDevice = MeetingActivity.getActiveConnection().getCallAudioState().getActiveBluetoothDevice();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                meetingActivity.activeBluetoothDevice = activeDevice;
                // Device names are read for the log only when Bluetooth permission is held.
                if (BluetoothSupport.hasBluetoothPermission((MeetingActivity) this.owner)) {
                    StringBuilder builder = new StringBuilder("New bluetooth device: ")
                            .append(newDevice != null ? newDevice.getName() : "null")
                            .append(", active bluetooth device: ");
                    BluetoothDevice currentActive = ((MeetingActivity) this.owner).activeBluetoothDevice;
                    com.microsoft.graph.models.a_2.v(builder, currentActive != null ? currentActive.getName() : "null", "MeetingActivityDebug");
                }
                // Of the actions listed, only ACL_DISCONNECTED gets through, because it fails
                // every negated test and satisfies the final equality.
                if (!"android.bluetooth.device.action.FOUND".equals(action) && !"android.bluetooth.device.action.ACL_CONNECTED".equals(action) && !"android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action) && !"android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED".equals(action) && !"android.bluetooth.adapter.action.STATE_CHANGED".equals(action) && !"android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED".equals(action) && "android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                    ((MeetingActivity) this.owner).getClass();
                    // If Bluetooth audio is on, the shared manager's audio manager is set to mode
                    // 0 and SCO is stopped before audio is routed to the default. Otherwise the
                    // meeting records the disconnect and re-routes audio only when the manager is
                    // not on a Bluetooth route.
                    if (MeetingActivity.isBluetoothAudioOn()) {
                        ((MeetingActivity) this.owner).getClass();
                        BluetoothManager manager = BluetoothManager.getInstance();
                        if (manager.audioManager != null) {
                            manager.audioManager.setMode(0);
                            manager.audioManager.stopBluetoothSco();
                        }
                        ((MeetingActivity) this.owner).routeAudioToDefault();
                    } else {
                        ((MeetingActivity) this.owner).bluetoothDisconnected = true;
                        if (!BluetoothManager.getInstance().isUsingBluetoothRoute()) {
                            ((MeetingActivity) this.owner).updateAudioRoute();
                        }
                    }
                    // Removes the disconnected device from the shared collection. This is skipped
                    // when the collection is null or the intent carries no device extra.
                    Collection<BluetoothDevice> devices = MyConnection.bluetoothDevices;
                    if (devices != null && newDevice != null) {
                        devices.remove(newDevice);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                // An intent with no action throws a NullPointerException here. On a connectivity
                // change, a DispatchTask is posted with a one-second delay on a Handler bound to
                // the calling thread's looper.
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    new Handler().postDelayed(new DispatchTask(this, 20, context), 1000L);
                    return;
                }
                return;
            default:
                action = intent.getAction();
                // Any failure, including the null-registry case below, leaves activeBluetoothDevice with its previous
                // value instead of clearing it.
                try {
                    if (MyConnectionService.hasConnections()) {
                        CallActivity callActivity = (CallActivity) this.owner;
                        // The active device is found by matching the current call's id and remote
                        // user in the connection list.
                        String callId = ((CallActivity) this.owner).currentCall.getCallLog().getCallId();
                        String remoteUser = Contact.extractUser(((CallActivity) this.owner).currentCall.getRemoteAddress().asStringUriOnly());
                        // Fails with a NullPointerException when the registry is not set.
                        MyConnectionService.registry.getClass();
                        callActivity.activeBluetoothDevice = MyConnectionList.findConnection(callId, remoteUser).getCallAudioState().getActiveBluetoothDevice();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final BluetoothDevice changedDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                com.microsoft.graph.models.a_2.s("BTConnectionReceiver action: ", action, "CallActivity");
                if (BluetoothSupport.hasBluetoothPermission((CallActivity) this.owner)) {
                    StringBuilder callBuilder = new StringBuilder("New bluetooth device: ")
                            .append(changedDevice != null ? changedDevice.getName() : "null")
                            .append(", active bluetooth device: ");
                    BluetoothDevice callActiveDevice = ((CallActivity) this.owner).activeBluetoothDevice;
                    com.microsoft.graph.models.a_2.v(callBuilder, callActiveDevice != null ? callActiveDevice.getName() : "null", "CallActivity");
                }
                // This is the same filter as the meeting handler, so only ACL_DISCONNECTED reaches
                // the routing below.
                if (!"android.bluetooth.device.action.FOUND".equals(action) && !"android.bluetooth.device.action.ACL_CONNECTED".equals(action) && !"android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action) && !"android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED".equals(action) && !"android.bluetooth.adapter.action.STATE_CHANGED".equals(action) && !"android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED".equals(action) && "android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                    CallActivity current = CallActivity.instance;
                    // While hasBluetooth() is true, audio goes to the speaker only if no headset
                    // is connected and the call was on speaker; otherwise it goes to the earpiece.
                    // The route button then gets visibility 8 and the speaker toggle gets
                    // visibility 0.
                    if (((CallActivity) this.owner).hasBluetooth()) {
                        ((CallActivity) this.owner).getClass();
                        if (!((CallActivity) this.owner).isHeadsetConnected() && ((CallActivity) this.owner).wasOnSpeaker()) {
                            ((CallActivity) this.owner).routeToSpeaker();
                        } else {
                            ((CallActivity) this.owner).routeToEarpiece();
                        }
                        ((CallActivity) this.owner).audioRouteButton.setVisibility(8);
                        ((CallActivity) this.owner).speakerToggle.setVisibility(0);
                    } else {
                        ((CallActivity) this.owner).bluetoothOn = false;
                        // In this branch Bluetooth is marked off, and audio falls back to the
                        // earpiece only if the shared manager still reports a Bluetooth route.
                        if (BluetoothManager.getInstance().isUsingBluetoothRoute()) {
                            ((CallActivity) this.owner).routeToEarpiece();
                        }
                    }
                    Collection<BluetoothDevice> knownDevices = MyConnection.bluetoothDevices;
                    if (knownDevices != null && changedDevice != null) {
                        knownDevices.remove(changedDevice);
                    }
                }
                return;
        }
    }
}
