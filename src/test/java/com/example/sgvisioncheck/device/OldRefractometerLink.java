package com.example.sgvisioncheck.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import standin.OldRefractometer;

/**
 * Joins the old refractometer stand-in to the app through Robolectric's BLE shadows: it advertises
 * to the app's LE scan, serves its GATT service to the app's connection and delivers its
 * notifications to the app's GATT callback.
 */
final class OldRefractometerLink {
    final OldRefractometer device;
    final BluetoothDevice remote;
    private BluetoothGatt gatt;

    OldRefractometerLink(OldRefractometer device, String address) {
        this.device = device;
        remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(remote).setName(device.getName());
        shadowOf(remote).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(device.getService());
            shadowOf(g).allowCharacteristicNotification(device.getDataCharacteristic());
            // The link comes up a moment after the connect request, as over the air.
            new Handler(Looper.getMainLooper()).post(() ->
                    shadowOf(remote).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
    }

    /** One advertisement seen by every running LE scan. */
    void advertise() {
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            cb.onLeScan(remote, -50, new byte[0]);
        }
    }

    /** The device takes a reading and notifies it; false while the app has not enabled notifications. */
    boolean measure() {
        return device.measure(ch -> shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch));
    }
}
