/*
 * Callback set that reports the phase of a Bluetooth connection.
 */
package it.evviria.adaptica.baseadaptica.bluetooth

interface BluetoothStateCallback {

    fun onListening()

    fun onScanning()

    fun onConnected()

    fun onConnecting()

    fun onDisconnected()

}
