/*
 * Holds a device's MAC address and name, plus a connection flag that starts false and can change.
 */
package it.evviria.adaptica.baseadaptica.data

import java.io.Serializable

data class BluetoothDeviceDTO(
    val macAddress: String,
    val name: String,
    var isConnected: Boolean = false,
) : Serializable
