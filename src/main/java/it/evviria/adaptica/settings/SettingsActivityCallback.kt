/*
 * Lets fragments fetch the host's shared SettingsViewModel and ask the host to show the shut-down
 * dialog.
 */
package it.evviria.adaptica.settings

import it.evviria.adaptica.baseadaptica.SystemStatusActivityCallback

interface SettingsActivityCallback : SystemStatusActivityCallback {
    fun onGetSettingsViewModel(): SettingsViewModel?
    fun onShowShutDownBluetoothDeviceDialog(_2WinName: String)
}
