/*
 * Keeps the call screen in step with the platform audio route. A Bluetooth device picked from the
 * route sheet is passed to the connection for Bluetooth audio, and the sheet is closed. Every
 * reported route change is logged and saved in UserSession for CallUpdateRunnable to read back.
 * Unless the route is -1, it is also mirrored into CallActivity's route rows, speaker toggle,
 * speakerOn and bluetoothOn flags and route icon.
 */
package app.call.listeners;

import android.bluetooth.BluetoothDevice;

import app.callhistory.UserSession;
import app.logging.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.objects.AudioRouteListener;
import com.lanralin.snapmobileandroid.objects.BluetoothDeviceListener;
import com.lanralin.snapmobileandroid.objects.MyConnection;

import org.linphone.call.CallActivity;

public final class CallAudioRouteListener implements AudioRouteListener, BluetoothDeviceListener {
    public final CallActivity activity;

    @Override
    public void onBluetoothDeviceSelected(MyConnection connection, BluetoothDevice device) {
        // With no connection the Bluetooth request is skipped, but the dialog is still closed
        // below.
        if (connection != null) {
            connection.requestBluetoothAudio( device);
        }
        // audioRouteDialog can be null, so cancel is guarded.
        BottomSheetDialog dialog = this.activity.audioRouteDialog;
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public void onAudioRouteChanged(int route) {
        String str = "Audio route is now ";
        AppUtils.logDebugDetail("CallActivity onCallAudioRouteChanged", str + MyConnection.routeName(route) + ", route: " + route);
        // Saved before the -1 check, so even -1 reaches UserSession, where CallUpdateRunnable
        // treats -1 as allowing either Bluetooth or earpiece routing.
        UserSession.instance.audioRoute = route;

        // Route -1 leaves the views and the two flags exactly as they were.
        if (route != -1) {
            CallActivity callActivity = this.activity;
            // Route 8 selects the speaker row and checks the toggle, route 2 selects Bluetooth, and every other route
            // selects the earpiece, each with its own route icon.
            if (route == 8) {
                // Each branch sets speakerOn and bluetoothOn so that at most one is true, and
                // selects exactly one of the three route rows.
                callActivity.speakerOn = true;
                callActivity.bluetoothRouteView.setSelected(false);
                callActivity.speakerRouteView.setSelected(true);
                callActivity.earpieceRouteView.setSelected(false);
                callActivity.bluetoothOn = false;
                callActivity.speakerToggle.setSelected(true);
                callActivity.speakerToggle.setChecked(true);

                callActivity.setRouteIcon(2131231490);
            } else if (route == 2) {
                callActivity.speakerOn = false;
                callActivity.bluetoothRouteView.setSelected(true);
                callActivity.speakerRouteView.setSelected(false);
                callActivity.earpieceRouteView.setSelected(false);
                callActivity.bluetoothOn = true;
                callActivity.speakerToggle.setSelected(false);
                callActivity.speakerToggle.setChecked(false);

                callActivity.setRouteIcon(2131231474);
            } else {
                callActivity.speakerOn = false;
                callActivity.bluetoothRouteView.setSelected(false);
                callActivity.speakerRouteView.setSelected(false);
                callActivity.earpieceRouteView.setSelected(true);
                callActivity.bluetoothOn = false;
                callActivity.speakerToggle.setSelected(false);
                callActivity.speakerToggle.setChecked(false);
                callActivity.setRouteIcon(2131231480);
            }
        }
    }

    public CallAudioRouteListener(CallActivity activity) {
        this.activity = activity;
    }
}
