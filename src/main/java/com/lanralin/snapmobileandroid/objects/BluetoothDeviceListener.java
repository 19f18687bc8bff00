/*
 * Callback told which Bluetooth device was picked for a given connection.
 */
package com.lanralin.snapmobileandroid.objects;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDeviceListener {
    void onBluetoothDeviceSelected(MyConnection connection, BluetoothDevice device);
}
