package org.linphone.receivers;

// Tracks the Bluetooth headset (through the HEADSET profile proxy) and moves call audio to it over
// SCO; one instance for the app, bound to the call manager's application context.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import app.activity.listeners.CallManager;
import app.logging.AppUtils;
import app.permissions.BluetoothSupport;
import headset.BluetoothHeadsetListener;

import java.util.List;

public class BluetoothManager {
    private static BluetoothManager instance;

    public Context context;
    public AudioManager audioManager;
    public BluetoothHeadset headset;
    public boolean headsetConnected;

    /**
     * Synchronized so two threads cannot make two instances; ensureInit runs on every call until
     * the call manager has a context.
     */
    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        instance.ensureInit();
        return instance;
    }

    /** Binds to the app context once the call manager has one and asks for the HEADSET profile proxy. */
    private void ensureInit() {
        // Runs once: after context is set, later calls return here.
        if (context != null) {
            return;
        }
        context = CallManager.getContext();
        if (context == null) {
            // context stays null, so the next getInstance tries again.
            return;
        }
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter or permission the proxy is never requested, headset stays null and no
        // headset is ever reported.
        if (adapter != null && BluetoothSupport.hasBluetoothPermission(context)) {
            adapter.getProfileProxy(context, new BluetoothHeadsetListener(this), BluetoothProfile.HEADSET);
        }
    }

    /** True when the headset profile is bound and a headset is connected to it. */
    public boolean isBluetoothConnected() {
        // The permission is checked on every call because getConnectedDevices needs it.
        if (!headsetConnected || headset == null || context == null || !BluetoothSupport.hasBluetoothPermission(context)) {
            return false;
        }
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        return devices != null && !devices.isEmpty();
    }

    /** True when Bluetooth is switched on and a headset is connected. */
    public boolean isBluetoothAvailable() {
        return context != null && BluetoothSupport.isEnabled(context) && isBluetoothConnected();
    }

    /** True while call audio goes over Bluetooth SCO. */
    public boolean isUsingBluetoothRoute() {
        return audioManager != null && audioManager.isBluetoothScoOn();
    }

    /**
     * Moves call audio to the connected headset; false when there is none.
     */
    public boolean routeAudioToBluetooth() {
        if (audioManager == null || !isBluetoothConnected()) {
            AppUtils.logDebugDetail("BluetoothManager", "[Bluetooth] No headset to route audio to");
            return false;
        }
        // Only when SCO is off, so an active link is not restarted; the speaker is turned off
        // first so audio leaves the loudspeaker.
        if (!audioManager.isBluetoothScoOn()) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
        return true;
    }

    /** A watch or other wearable: not a device to carry call audio. */
    public static boolean isWearable(BluetoothClass bluetoothClass) {
        // A null class is not a wearable.
        return bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.WEARABLE;
    }
}
