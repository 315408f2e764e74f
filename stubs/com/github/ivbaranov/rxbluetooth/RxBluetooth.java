// Stands in for rxbluetooth's RxBluetooth: hands on to Android's BluetoothAdapter.
// Only the members the app calls.
package com.github.ivbaranov.rxbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class RxBluetooth {

    private final BluetoothAdapter bluetoothAdapter;

    public RxBluetooth(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean startDiscovery() {
        return bluetoothAdapter != null && bluetoothAdapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        return bluetoothAdapter != null && bluetoothAdapter.cancelDiscovery();
    }
}
