/*
 * Holds the devices found by a Bluetooth scan in a mutable list that starts empty.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO

class BlueDeviceObject {
    var deviceListScanned: MutableList<BluetoothDeviceDTO> = ArrayList()
}
