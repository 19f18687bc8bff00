package app.permissions;

// Whether the app may use Bluetooth and post notifications (runtime permissions from API 31 and
// 33; granted at install before that), and whether Bluetooth is switched on.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class BluetoothSupport {
    private BluetoothSupport() {
    }

    public static boolean hasBluetoothPermission(Context context) {
        // BLUETOOTH_CONNECT is a runtime permission only from API 31; below that it counts as
        // granted.
        return Build.VERSION.SDK_INT < 31
                || ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that it counts as
        // granted.
        return Build.VERSION.SDK_INT < 33
                || ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the device has a Bluetooth adapter, it is switched on and the app may use it. */
    public static boolean isEnabled(Context context) {
        // Without the permission the answer is false even when Bluetooth is on.
        if (!hasBluetoothPermission(context)) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // There is no manager without the service, and no adapter on a device without Bluetooth.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
