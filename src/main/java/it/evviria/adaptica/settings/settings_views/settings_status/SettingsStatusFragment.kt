/*
 * Shows a device status screen with seven data rows (WiFi, battery, Kaleidos, software and
 * hardware version, PR version, serial number) plus a power row. The host must call setCallbacks
 * before the view is created. onViewCreated then fetches the ViewModel, passes it the same
 * callbacks, configures every row and starts loading. Status and version results arrive through
 * two LiveData streams. Each stream has a success branch that marks rows GOOD and an error branch
 * that marks them BAD with the na string. Tapping a row re-requests only status or version data
 * and updates only that row, through the shared update helpers.
 */
package it.evviria.adaptica.settings.settings_views.settings_status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import it.evviria.adaptica.baseadaptica.data.enum_data.BatteryLevel
import it.evviria.adaptica.baseadaptica.data.enum_data.SettingStatus
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStatus
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.settings.SettingsActivityCallback
import it.evviria.adaptica.settings.settings_views.SettingsFragmentCallback
import it.evviria.adaptica.settings.widget.SettingsRowPowerView
import it.evviria.adaptica.settings.widget.SettingsRowView

class SettingsStatusFragment : Fragment() {

    /**
     * Assigned in onViewCreated; any read before that throws UninitializedPropertyAccessException,
     * so the click listeners and update code depend on the view having been created first.
     */
    internal lateinit var settingsStatusViewModel: SettingsStatusViewModel
    /**
     * Both callbacks are filled only by setCallbacks; if it has not run by onViewCreated, the
     * apply block there throws UninitializedPropertyAccessException.
     */
    private lateinit var settingsActivityCallback: SettingsActivityCallback
    private lateinit var settingsFragmentCallback: SettingsFragmentCallback

    companion object {

        /**
         * Takes no arguments and puts nothing in a Bundle, so the callbacks must be supplied
         * afterwards through setCallbacks on the returned instance.
         */
        fun newInstance(): SettingsStatusFragment {
            return SettingsStatusFragment()
        }
    }

    /**
     * attachToRoot is false because the FragmentManager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_settings_status, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment, so the same instance
        // can come back after a configuration change; setCallbacks is still called on it each time
        // the view is created, with the references this fragment currently holds.
        settingsStatusViewModel = ViewModelProviders.of(this).get(SettingsStatusViewModel::class.java).apply {
            setCallbacks(settingsActivityCallback, settingsFragmentCallback)
        }
        // setupViews runs first so each row has its label and starting value before initOperations
        // switches it to the loading state.
        setupViews()
        initOperations()
    }

    fun setCallbacks(settingsActivityCallback: SettingsActivityCallback, settingsFragmentCallback: SettingsFragmentCallback) {
        this.settingsActivityCallback = settingsActivityCallback
        this.settingsFragmentCallback = settingsFragmentCallback
    }

    fun initOperations() {
        // Puts all seven rows into their loading state; each leaves it only when its update helper
        // calls onFinishedLoading from one of the observers below.
        requireView().findViewById<SettingsRowView>(R.id.srv_wifi).onStartedLoading()
        requireView().findViewById<SettingsRowView>(R.id.srv_battery).onStartedLoading()
        requireView().findViewById<SettingsRowView>(R.id.srv_kaleidos).onStartedLoading()
        requireView().findViewById<SettingsRowView>(R.id.srv_version_software).onStartedLoading()
        requireView().findViewById<SettingsRowView>(R.id.srv_version_hardware).onStartedLoading()
        requireView().findViewById<SettingsRowView>(R.id.srv_pr).onStartedLoading()
        requireView().findViewById<SettingsRowView>(R.id.srv_serial_number).onStartedLoading()

        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed. WiFi is GOOD
        // only for WIFI_CONNECTED, and any other WiFiStatus is shown BAD with its own text.
        // Battery is GOOD for any level, and Kaleidos shows its value's toString.
        settingsStatusViewModel.statusLiveData.observe(viewLifecycleOwner, {
            updateSrvWiFiView(if (it.statusWifi == WiFiStatus.WIFI_CONNECTED) SettingStatus.GOOD else SettingStatus.BAD,
                    getString(it.statusWifi.stringId))
            updateSrvBatteryView(SettingStatus.GOOD, getString(it.statusBattery.stringId))
            updateSrvKaleidosView(SettingStatus.GOOD, it.statusKaleidos.toString())
        }, {
            // Error branch: all three status rows end loading as BAD showing the na string.
            updateSrvWiFiView(SettingStatus.BAD, getString(R.string.na))
            updateSrvBatteryView(SettingStatus.BAD, getString(R.string.na))
            updateSrvKaleidosView(SettingStatus.BAD, getString(R.string.na))
        })

        settingsStatusViewModel.versionLiveData.observe(viewLifecycleOwner, {
            updateSrvVersionSoftware(SettingStatus.GOOD, it.versionSw)
            updateSrvVersionHardware(SettingStatus.GOOD, it.versionHw)
            updateSrvVersionPr(SettingStatus.GOOD, it.versionPr)
            updateSrvSerialNumber(SettingStatus.GOOD, it.versionSerialN)
            // initCompleted fires only from the version success branch, after all four version
            // rows are filled; a version error, or a status result alone, never calls it.
            settingsFragmentCallback.initCompleted()
        }, {
            updateSrvVersionSoftware(SettingStatus.BAD, getString(R.string.na))
            updateSrvVersionHardware(SettingStatus.BAD, getString(R.string.na))
            updateSrvVersionPr(SettingStatus.BAD, getString(R.string.na))
            updateSrvSerialNumber(SettingStatus.BAD, getString(R.string.na))
        })

        // The only request made here, issued after both observers are attached and every row is
        // already in its loading state.
        settingsStatusViewModel.getStatusAndVersion()
    }

    private fun setupViews() {

        requireView().findViewById<SettingsRowView>(R.id.srv_wifi).apply {
            // Status rows pass refresh_status and re-fetch through getStatus on click; version
            // rows below pass refresh_version and use getVersion. The WiFi row starts by showing
            // the WIFI_OFF text.
            setupViews(getString(R.string.wi_fi), getString(WiFiStatus.WIFI_OFF.stringId), getString(R.string.refresh_status))
            setOnClick(View.OnClickListener {
                this.onStartedLoading()
                // Each click calls getStatus again and observes what it returns with the
                // fragment's own lifecycle rather than viewLifecycleOwner; only the WiFi row is
                // updated even though a full status arrives.
                settingsStatusViewModel.getStatus().observe(this@SettingsStatusFragment, {
                    updateSrvWiFiView(if (it.statusWifi == WiFiStatus.WIFI_CONNECTED) SettingStatus.GOOD else SettingStatus.BAD,
                            getString(it.statusWifi.stringId))
                }, {
                    updateSrvWiFiView(SettingStatus.BAD, getString(R.string.na))
                })
            })
        }

        requireView().findViewById<SettingsRowView>(R.id.srv_battery).apply {
            // Starts with the LEVEL_UNKNOWN text; on refresh the battery row is GOOD for any level
            // and BAD only on error.
            setupViews(getString(R.string.battery), getString(BatteryLevel.LEVEL_UNKNOWN.stringId), getString(R.string.refresh_status))
            setOnClick(View.OnClickListener {
                this.onStartedLoading()
                settingsStatusViewModel.getStatus().observe(this@SettingsStatusFragment, {
                    updateSrvBatteryView(SettingStatus.GOOD, getString(it.statusBattery.stringId))
                }, {
                    updateSrvBatteryView(SettingStatus.BAD, getString(R.string.na))
                })
            })
        }

        requireView().findViewById<SettingsRowView>(R.id.srv_kaleidos).apply {
            setupViews(getString(R.string.kaleidos), getString(R.string.na), getString(R.string.refresh_status))
            setOnClick(View.OnClickListener {
                this.onStartedLoading()
                // Same pattern as WiFi: the whole status is fetched but only the Kaleidos row
                // changes.
                settingsStatusViewModel.getStatus().observe(this@SettingsStatusFragment, {
                    updateSrvKaleidosView(SettingStatus.GOOD, it.statusKaleidos.toString())
                }, {
                    updateSrvKaleidosView(SettingStatus.BAD, getString(R.string.na))
                })
            })
        }

        requireView().findViewById<SettingsRowView>(R.id.srv_version_software).apply {
            setupViews(getString(R.string.version_sw), getString(R.string.na), getString(R.string.refresh_version))
            setOnClick(View.OnClickListener {
                this.onStartedLoading()
                // Version rows start showing na; a click re-fetches all version fields via
                // getVersion but writes only versionSw into this row.
                settingsStatusViewModel.getVersion().observe(this@SettingsStatusFragment, {
                    updateSrvVersionSoftware(SettingStatus.GOOD, it.versionSw)
                }, {
                    updateSrvVersionSoftware(SettingStatus.BAD, getString(R.string.na))
                })
            })

        }

        requireView().findViewById<SettingsRowView>(R.id.srv_version_hardware).apply {
            setupViews(getString(R.string.version_hw), getString(R.string.na), getString(R.string.refresh_version))
            setOnClick(View.OnClickListener {
                this.onStartedLoading()
                settingsStatusViewModel.getVersion().observe(this@SettingsStatusFragment, {
                    updateSrvVersionHardware(SettingStatus.GOOD, it.versionHw)
                }, {
                    updateSrvVersionHardware(SettingStatus.BAD, getString(R.string.na))
                })
            })
        }

        requireView().findViewById<SettingsRowView>(R.id.srv_pr).apply {
            setupViews(getString(R.string.version_pr), getString(R.string.na), getString(R.string.refresh_version))
            setOnClick(View.OnClickListener {
                this.onStartedLoading()
                settingsStatusViewModel.getVersion().observe(this@SettingsStatusFragment, {
                    updateSrvVersionPr(SettingStatus.GOOD, it.versionPr)
                }, {
                    updateSrvVersionPr(SettingStatus.BAD, getString(R.string.na))
                })
            })
        }

        requireView().findViewById<SettingsRowView>(R.id.srv_serial_number).apply {
            setupViews(getString(R.string.serial_number), getString(R.string.na), getString(R.string.refresh_version))
            setOnClick(View.OnClickListener {
                this.onStartedLoading()
                // Unlike the initial versionLiveData path, a refresh here never calls
                // initCompleted.
                settingsStatusViewModel.getVersion().observe(this@SettingsStatusFragment, {
                    updateSrvSerialNumber(SettingStatus.GOOD, it.versionSerialN)
                }, {
                    updateSrvSerialNumber(SettingStatus.BAD, getString(R.string.na))
                })
            })
        }

        // Not inside apply, so `this` below is the fragment. The first listener sends REBOOT
        // and ignores both outcomes; the second opens the shutdown dialog with the device name.
        requireView().findViewById<SettingsRowPowerView>(R.id.srpv_system).setOnClick(View.OnClickListener {
            settingsStatusViewModel.setPower(SettingsRowPowerView.SettingsPower.REBOOT).observe(this,
                    { }, { })
        }, View.OnClickListener {
            settingsActivityCallback.onShowShutDownBluetoothDeviceDialog(settingsStatusViewModel.device2WinName)
        })
    }

    /**
     * Looks the row up by id on every call; requireView throws IllegalStateException if the
     * fragment has no view at that moment. The new text is set before onFinishedLoading applies
     * the GOOD or BAD state.
     */
    internal fun updateSrvWiFiView(settingStatus: SettingStatus, wifiValue: String) {
        requireView().findViewById<SettingsRowView>(R.id.srv_wifi).apply {
            setValue(wifiValue)
            onFinishedLoading(settingStatus)
        }
    }

    internal fun updateSrvBatteryView(settingStatus: SettingStatus, batteryValue: String) {
        requireView().findViewById<SettingsRowView>(R.id.srv_battery).apply {
            setValue(batteryValue)
            onFinishedLoading(settingStatus)
        }
    }

    internal fun updateSrvKaleidosView(settingStatus: SettingStatus, kaleidosValue: String) {
        requireView().findViewById<SettingsRowView>(R.id.srv_kaleidos).apply {
            setValue(kaleidosValue)
            onFinishedLoading(settingStatus)
        }
    }

    internal fun updateSrvVersionSoftware(settingStatus: SettingStatus, versionSoftwareValue: String) {
        requireView().findViewById<SettingsRowView>(R.id.srv_version_software).apply {
            setValue(versionSoftwareValue)
            onFinishedLoading(settingStatus)
        }
    }

    internal fun updateSrvVersionHardware(settingStatus: SettingStatus, versionHardwareValue: String) {
        requireView().findViewById<SettingsRowView>(R.id.srv_version_hardware).apply {
            setValue(versionHardwareValue)
            onFinishedLoading(settingStatus)
        }
    }

    internal fun updateSrvVersionPr(settingStatus: SettingStatus, versionPrValue: String) {
        requireView().findViewById<SettingsRowView>(R.id.srv_pr).apply {
            setValue(versionPrValue)
            onFinishedLoading(settingStatus)
        }
    }

    /**
     * Same lookup-and-finish pattern as the other six update helpers; being internal, these
     * helpers let other code in the module set a row's value and state without going through the
     * ViewModel.
     */
    internal fun updateSrvSerialNumber(settingStatus: SettingStatus, serialNumberValue: String) {
        requireView().findViewById<SettingsRowView>(R.id.srv_serial_number).apply {
            setValue(serialNumberValue)
            onFinishedLoading(settingStatus)
        }
    }
}
