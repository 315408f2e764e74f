/*
 * Declares callback-based Bluetooth operations: scanning, connecting, disconnecting and watching
 * adapter state. Results come back through the lambdas passed in, not as return values.
 */
package it.evviria.adaptica.baseadaptica.command_data

import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO
import it.evviria.adaptica.baseadaptica.data.enum_data.BluetoothState

/**
 * Bluetooth repository
 *
 */
interface BluetoothRepository {
    fun scan(onUpdateList: (BluetoothDeviceDTO) -> Unit, onScanCompleted: () -> Unit)
    fun cancelOperations()
    fun connect(deviceMacAddress: String, onConnected: (BluetoothDeviceDTO) -> Unit, onError: () -> Unit)
    /**
     * The device handed to onDisconnected is nullable, so a disconnect may report no device.
     */
    fun disconnect(onDisconnected: (BluetoothDeviceDTO?) -> Unit)
    fun isListening(): Boolean
    fun getBluetoothStatus(onBluetoothStateReceived: (BluetoothState) -> Unit)
    fun stopListeningBluetoothStatus()
}
