package it.evviria.adaptica.baseadaptica

import it.evviria.adaptica.baseadaptica.data.enum_data.BatteryLevel
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStatus
import it.evviria.adaptica.baseapp.BaseActivityCallback

/**
 * The interface to manage the System statuses.
 */
interface SystemStatusActivityCallback : BaseActivityCallback {

    /**
     * Method to update the view when the connection status
     * changes caused by the Bluetooth Connection status and
     * the status of [CommandService].
     *
     * @param isChanged     If the connection is set or [CommandService] is stopped.
     */
    fun onBluetoothConnectionStatusChanged(isChanged: Boolean)

    /**
     * Method to update the view when the system status changes.
     *
     * @param statusWifi          The [WiFiStatus] of the [SystemInfo].
     * @param statusBattery       The [BatteryLevel] of the [SystemInfo].
     * @param installedPackages   The identifiers of the installed packages of the [SystemInfo].
     */
    fun onSystemStatusChanged(statusWifi: WiFiStatus, statusBattery: BatteryLevel, installedPackages: List<Int>)
}
