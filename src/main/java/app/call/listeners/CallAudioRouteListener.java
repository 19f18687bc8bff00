package app.call.listeners;

import android.bluetooth.BluetoothDevice;

import app.callhistory.UserSession;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.objects.AudioRouteListener;
import com.lanralin.snapmobileandroid.objects.BluetoothDeviceListener;
import com.lanralin.snapmobileandroid.objects.MyConnection;

import org.linphone.call.CallActivity;

/**
 * Keeps the call screen's speaker, Bluetooth and earpiece buttons in line with the connection's
 * audio route.
 */
public final class CallAudioRouteListener implements AudioRouteListener, BluetoothDeviceListener {
    public final CallActivity activity;

    @Override
    public void onBluetoothDeviceSelected(MyConnection connection, BluetoothDevice device) {
        if (connection != null) {
            connection.requestBluetoothAudio( device);
        }
        // The device picker dialog is closed even when there is no connection to route audio to.
        X2.f_2 dialog = this.activity.X0;
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public void onAudioRouteChanged(int route) {
        String str = "Audio route is now ";
        AppUtils.logDebugDetail("CallActivity onCallAudioRouteChanged", str + MyConnection.routeName(route) + ", route: " + route);
        // The route is stored before the -1 check, so -1 is still recorded but leaves the buttons
        // unchanged.
        UserSession.instance.audioRoute = route;

        if (route != -1) {
            CallActivity callActivity = this.activity;
            // Route 8 selects U and checks C, route 2 selects W and sets s0, and every other route
            // selects V, each with its own c0 icon.
            if (route == 8) {
                callActivity.g0 = true;
                callActivity.W.setSelected(false);
                callActivity.U.setSelected(true);
                callActivity.V.setSelected(false);
                callActivity.s0 = false;
                callActivity.C.setSelected(true);
                callActivity.C.setChecked(true);

                callActivity.c0(2131231490);
            } else if (route == 2) {
                callActivity.g0 = false;
                callActivity.W.setSelected(true);
                callActivity.U.setSelected(false);
                callActivity.V.setSelected(false);
                callActivity.s0 = true;
                callActivity.C.setSelected(false);
                callActivity.C.setChecked(false);

                callActivity.c0(2131231474);
            } else {
                callActivity.g0 = false;
                callActivity.W.setSelected(false);
                callActivity.U.setSelected(false);
                callActivity.V.setSelected(true);
                callActivity.s0 = false;
                callActivity.C.setSelected(false);
                callActivity.C.setChecked(false);
                callActivity.c0(2131231480);
            }
        }
    }

    public CallAudioRouteListener(CallActivity activity) {
        this.activity = activity;
    }
}
