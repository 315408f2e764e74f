/*
 * Hosts the settings screen and adds a SettingsFragment to its container only on first creation.
 * It shares one SettingsViewModel with the base class through baseViewModel and with fragments
 * through the callback, and stops that model's listening when the activity is destroyed. A device
 * disconnect either closes the shut-down dialog and goes back, or shows an error alert. It also
 * opens the Wi-Fi connect and device shut-down dialogs, handing each of them its view model.
 */
package it.evviria.adaptica.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProviders
import it.evviria.adaptica.baseadaptica.SystemStatusActivity
import it.evviria.adaptica.baseadaptica.SystemStatusViewModel
import it.evviria.adaptica.baseadaptica.data.enum_data.BatteryLevel
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStatus
import it.evviria.adaptica.baseapp.alertdialogs.showPositiveDismissErrorAlert
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.settings.dialog.ConnectToWiFiDialog
import it.evviria.adaptica.settings.dialog.ShutDownBluetoothDeviceDialog
import it.evviria.adaptica.settings.settings_views.SettingsFragment
import it.evviria.adaptica.settings.settings_views.settings_wifi_list.SettingsWiFiListViewModel

class SettingsActivity : SystemStatusActivity(), SettingsActivityCallback {

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }

    private lateinit var settingsViewModel: SettingsViewModel

    /**
     * settingsViewModel is lateinit, so reading this before onCreate assigns it throws.
     */
    override val baseViewModel: SystemStatusViewModel
        get() = settingsViewModel

    override fun getLayoutRes(): Int = R.layout.activity_container

    override fun getContainerId(): Int = R.id.container

    private var shutDownBluetoothDeviceDialog: ShutDownBluetoothDeviceDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders keeps the same instance across configuration changes, so fragments
        // and dialogs keep seeing the same state.
        settingsViewModel = ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        // After recreation, the fragment manager restores the fragment itself, and adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            switchFragment(SettingsFragment.newInstance(), false)
        }
    }

    override fun setupViews() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(true)


            // Any value other than the two listed ones falls back to the default logo.
            when (typeLogo) {
                "OEM" -> {
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_logo2)
                }
                "Titmus" -> {
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_logo3)
                }
                else -> {
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_logo)
                }
            }

        }
        this.title = getString(R.string.settings)
    }

    override fun onDestroy() {
        super.onDestroy()
        settingsViewModel.stopListening()
    }

    override fun onDisconnected() {
        super.onDisconnected()
        Log.d("TEST", "DISCONNECTED")
        // Once the shut-down dialog has been shown, a disconnect closes it and leaves the screen
        // with no error. Otherwise an alert is shown, and the screen is left when the user
        // confirms or dismisses it.
        if (shutDownBluetoothDeviceDialog != null) {
            shutDownBluetoothDeviceDialog!!.dismiss()
            goBack()
        } else {
            showPositiveDismissErrorAlert(this,
                    getString(R.string.device_disconnected_title),
                    getString(R.string.device_disconnected_message),
                    onPositiveButtonClick = {
                        it.dismiss()
                        onBackPressed()
                    },
                    onDismissCallback = {
                        it.dismiss()
                        onBackPressed()
                    }
            )
        }

    }

    override fun onGetSettingsViewModel(): SettingsViewModel? {
        return settingsViewModel
    }

    override fun onShowShutDownBluetoothDeviceDialog(_2WinName: String) {
        // The view model is set before show, so it is already in place when the dialog's lifecycle
        // starts. The reference is kept for the disconnect handling above.
        ShutDownBluetoothDeviceDialog.newInstance(_2WinName).apply {
            settingsViewModel = this@SettingsActivity.settingsViewModel
            show(supportFragmentManager, "shut_down_bluetooth_device_dialog")
            shutDownBluetoothDeviceDialog = this
        }
    }

    /**
     * Both status callbacks only forward to the base class's handlers.
     */
    override fun onBluetoothConnectionStatusChanged(isChanged: Boolean) {
        onConnectionStatusChanged(isChanged)
    }

    override fun onSystemStatusChanged(statusWifi: WiFiStatus, statusBattery: BatteryLevel, installedPackages: List<Int>) {
        onStatusChanged(statusWifi, statusBattery, installedPackages)
    }

    override fun goBack() {
        onBackPressed()
    }

    /**
     * The dialog receives the Wi-Fi list model passed in, not the settings model.
     */
    fun openDialog(settingsWiFiViewModel: SettingsWiFiListViewModel, wifiName: String, wifiPassword: String) {
        ConnectToWiFiDialog.newInstance(wifiName, wifiPassword).apply {
            settingsWiFiListViewModel = settingsWiFiViewModel
            show(supportFragmentManager, "scan_bluetooth_devices_dialog")
        }
    }

}
