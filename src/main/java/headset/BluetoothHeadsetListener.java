/*
 * Tracks the headset profile proxy for a BluetoothManager. On connect it stores the proxy and
 * marks the headset connected; on disconnect it clears both and turns Bluetooth off in the
 * CallManager.
 */
package headset;

import app.activity.listeners.CallManager;
import app.logging.AppUtils;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import org.linphone.receivers.BluetoothManager;

public final class BluetoothHeadsetListener implements BluetoothProfile.ServiceListener {

    public final BluetoothManager manager;

    public BluetoothHeadsetListener(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        // Only profile 1 is handled, and its proxy is cast to BluetoothHeadset; other profiles are
        // ignored.
        if (profile == 1) {
            AppUtils.logDebugDetail("BluetoothManager", "[Bluetooth] [SMA-1830] Headset connected");

            BluetoothHeadset headsetProxy = (BluetoothHeadset)proxy;
            this.manager.headset = headsetProxy;
            this.manager.headsetConnected = true;
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == 1) {
            this.manager.headset = null;
            this.manager.headsetConnected = false;

            AppUtils.logDebugDetail("BluetoothManager", "[Bluetooth] [SMA-1830] Headset disconnected");
            // Connecting does not turn Bluetooth on in CallManager; only this disconnect path
            // changes that setting.
            CallManager.getInstance().setBluetoothEnabled(false);
        }

    }
}
