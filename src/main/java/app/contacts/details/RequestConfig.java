package app.contacts.details;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.objects.BluetoothDeviceListener;
import com.lanralin.snapmobileandroid.objects.MyConnection;

/**
 * Base binding of a Bluetooth device row: the device's name, and the connection and listener that
 * a tap on the row reports the device to.
 */
public abstract class RequestConfig extends ViewDataBinding {
    public final TextView deviceName;
    /**
     * These start null and are set per row after the binding is created.
     */
    public MyConnection connection;
    public BluetoothDevice device;
    public BluetoothDeviceListener listener;

    public RequestConfig(View root, TextView deviceName) {
        super(root);
        this.deviceName = deviceName;
    }

    /** Marks every value dirty so the next pass rebinds the whole row. */
    public abstract void invalidateAll();
}
