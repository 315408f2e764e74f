/*
 * Lists the Bluetooth link states as plain constants, with no attached data.
 */
package it.evviria.adaptica.baseadaptica.data.enum_data

enum class BluetoothState {
    DISCONNECTED,
    SCANNING,
    CONNECTING,
    CONNECTED,
    LISTENING,
}
