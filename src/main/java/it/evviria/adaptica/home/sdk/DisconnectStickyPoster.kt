/*
 * Posts each BluetoothDeviceDTO it receives as a sticky event on the default EventBus, replacing
 * any earlier sticky DTO.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO
import org.greenrobot.eventbus.EventBus

internal object DisconnectStickyPoster : (BluetoothDeviceDTO) -> Unit {
    override fun invoke(dto: BluetoothDeviceDTO) {
        EventBus.getDefault().postSticky(dto)
    }
}
