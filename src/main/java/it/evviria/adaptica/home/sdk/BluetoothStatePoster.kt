/*
 * Posts each BluetoothState it receives as a sticky EventBus event, so subscribers that register
 * later still get the latest state.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.enum_data.BluetoothState

import org.greenrobot.eventbus.EventBus

private object BluetoothStatePoster : (BluetoothState) -> Unit {
    override fun invoke(bluetoothState: BluetoothState) {
        EventBus.getDefault().postSticky(bluetoothState)
    }
}
