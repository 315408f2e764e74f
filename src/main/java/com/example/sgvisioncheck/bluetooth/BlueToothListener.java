/*
 * Callbacks for connection progress: connecting, connected, a disconnect carrying a string, and
 * the connected device name.
 */
package com.example.sgvisioncheck.bluetooth;

public interface BlueToothListener {

    void onConnecting();

    void onConnected();

    void onDisconnect(String d);


    void onConnectedName(String name);
}
