package com.example.sgvisioncheck.bean;

import android.bluetooth.BluetoothDevice;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A listed device with its row state: 0 idle, 1 connecting, 3 connected.
 */
@Data
@AllArgsConstructor
public class MyBlueDevice {
    private int state;
    private BluetoothDevice device;
}
