// Stands in for rxbluetooth's BluetoothConnection: writes to a connected BluetoothSocket's
// output stream. Only the members the app calls.
package com.github.ivbaranov.rxbluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;

public class BluetoothConnection {

    private final OutputStream outputStream;

    public BluetoothConnection(BluetoothSocket socket) throws IOException {
        outputStream = socket.getOutputStream();
    }

    /** Writes the bytes and flushes; false if the write fails. */
    public boolean send(byte[] bytes) {
        try {
            outputStream.write(bytes);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
