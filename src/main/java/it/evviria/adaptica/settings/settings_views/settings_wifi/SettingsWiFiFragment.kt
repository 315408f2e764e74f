/*
 * Shows Wi-Fi state in five SettingsRowView rows (status, strength, network name, IP and type),
 * filled from SettingsWiFiViewModel. The host must call setCallback before the view is created,
 * because onViewCreated hands that callback to the view model. initOperations refreshes all rows
 * from one observation of getWiFiStatus(), while a click on a row refreshes only that row. Each
 * refresh passes the observe helper a success lambda and a second lambda that writes BAD and the
 * "na" text, and routes results through the update methods. showWiFiData hides the four detail
 * rows unless the status is WIFI_CONNECTED.
 */
package it.evviria.adaptica.settings.settings_views.settings_wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import it.evviria.adaptica.baseadaptica.data.enum_data.SettingStatus
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStatus
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.settings.SettingsActivityCallback
import it.evviria.adaptica.settings.widget.SettingsRowView

class SettingsWiFiFragment : Fragment() {

    /**
     * Assigned in onViewCreated, so any method that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settingsWiFiViewModel: SettingsWiFiViewModel
    /**
     * Set only through setCallback; onViewCreated reads it, so it must be set before the view is
     * created.
     */
    private lateinit var settingsActivityCallback: SettingsActivityCallback

    /**
     * A fragment made by newInstance has no callback until this is called.
     */
    fun setCallback(settingsActivityCallback: SettingsActivityCallback) {
        this.settingsActivityCallback = settingsActivityCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_settings_wifi, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so later calls
        // return the same instance while the fragment's scope lives.
        settingsWiFiViewModel = ViewModelProviders.of(this).get(SettingsWiFiViewModel::class.java)
        // Runs every time the view is created, so a recreated view passes the current callback to
        // the view model again.
        settingsWiFiViewModel.setCallback(settingsActivityCallback)

        setupViews()
    }

    /**
     * Sets each row's title, initial detail and refresh text, and wires the row's click to a
     * refresh of that row alone.
     */
    private fun setupViews() {

        val srvStatus = requireView().findViewById<SettingsRowView>(R.id.srv_wi_fi_status)
        val firstTitleText = getString(R.string.status_wi_fi)
        // The status row starts with the WIFI_OFF text, while every other row starts with the "na"
        // text.
        val firstDetailText = getString(WiFiStatus.WIFI_OFF.stringId)
        val firstRefreshDetailText =  getString(R.string.refresh_wi_fi_status)
        srvStatus.setupViews(firstTitleText, firstDetailText, firstRefreshDetailText)
        srvStatus.setOnClick {
            // Puts the row into its loading state; the matching update method ends it through
            // onFinishedLoading.
            srvStatus.onStartedLoading()
            observe(settingsWiFiViewModel.getWiFiStatus(), this, {
                // Hides the detail rows unless the result is WIFI_CONNECTED, even though this
                // click refreshes only the status row.
                this.showWiFiData(it.statusWifi == WiFiStatus.WIFI_CONNECTED)
                // For example, WIFI_CONNECTED gives GOOD, and any other value gives BAD; either
                // way the detail shows that status's own string.
                val settingStatus = if (it.statusWifi == WiFiStatus.WIFI_CONNECTED)
                    SettingStatus.GOOD else SettingStatus.BAD
                this.updateWiFiStatus(settingStatus, getString(it.statusWifi.stringId))
            }, {
                this.updateWiFiStatus(SettingStatus.BAD, getString(R.string.na))
            })
        }

        val srvStrength = requireView().findViewById<SettingsRowView>(R.id.srv_wi_fi_strength)
        val secondTitleText = getString(R.string.wi_fi_strength)
        val secondDetailText = getString(R.string.na)
        val secondRefreshDetailText = getString(R.string.refresh_wi_fi_status)
        srvStrength.setupViews(secondTitleText, secondDetailText, secondRefreshDetailText)
        srvStrength.setOnClick {
            srvStrength.onStartedLoading()
            observe(settingsWiFiViewModel.getWiFiStatus(), this, {
                this.showWiFiData(it.statusWifi == WiFiStatus.WIFI_CONNECTED)
                // The strength text comes from the enum's stringId, and the row is marked GOOD
                // whenever a result arrives.
                this.updateWiFiStrength(SettingStatus.GOOD, getString(it.strengthWifi.stringId))
            }, {
                this.updateWiFiStrength(SettingStatus.BAD, getString(R.string.na))
            })
        }

        val srvNetworkName = requireView().findViewById<SettingsRowView>(R.id.srv_network_name)
        val thirdTitleText = getString(R.string.network_name)
        val thirdDetailText = getString(R.string.na)
        val thirdRefreshDetailText = getString(R.string.refresh_wi_fi_status)
        srvNetworkName.setupViews(thirdTitleText, thirdDetailText, thirdRefreshDetailText)
        srvNetworkName.setOnClick {
            srvNetworkName.onStartedLoading()
            observe(settingsWiFiViewModel.getWiFiStatus(), this, {
                this.showWiFiData(it.statusWifi == WiFiStatus.WIFI_CONNECTED)
                // A null wifiName falls back to the "na" text, and the row is still marked GOOD.
                this.updateNetworkName(SettingStatus.GOOD, it.wifiName ?: getString(R.string.na))
            }, {
                this.updateNetworkName(SettingStatus.BAD, getString(R.string.na))
            })
        }

        val srvNetworkIp = requireView().findViewById<SettingsRowView>(R.id.srv_network_ip)
        val fourthTitleText = getString(R.string.network_ip)
        val fourthDetailText = getString(R.string.na)
        val fourthRefreshDetailText = getString(R.string.refresh_wi_fi_status)
        srvNetworkIp.setupViews(fourthTitleText, fourthDetailText, fourthRefreshDetailText)
        srvNetworkIp.setOnClick {
            srvNetworkIp.onStartedLoading()
            observe(settingsWiFiViewModel.getWiFiStatus(), this, {
                this.showWiFiData(it.statusWifi == WiFiStatus.WIFI_CONNECTED)
                // A null wifiIp falls back to the "na" text in the same way as the network name.
                this.updateNetworkIp(SettingStatus.GOOD, it.wifiIp ?: getString(R.string.na))
            }, {
                this.updateNetworkIp(SettingStatus.BAD, getString(R.string.na))
            })
        }

        val srvNetworkType = requireView().findViewById<SettingsRowView>(R.id.srv_network_type)
        val fifthTitleText = getString(R.string.network_type)
        val fifthDetailText = getString(R.string.na)
        val fifthRefreshDetailText = getString(R.string.refresh_wi_fi_status)
        srvNetworkType.setupViews(fifthTitleText, fifthDetailText, fifthRefreshDetailText)
        srvNetworkType.setOnClick {
            srvNetworkType.onStartedLoading()
            observe(settingsWiFiViewModel.getWiFiStatus(), this, {
                this.showWiFiData(it.statusWifi == WiFiStatus.WIFI_CONNECTED)
                this.updateNetworkType(SettingStatus.GOOD, getString(it.wifiType.stringId))
            }, {
                this.updateNetworkType(SettingStatus.BAD, getString(R.string.na))
            })
        }

    }

    /**
     * Needs the view and the view model, so it may only run after onViewCreated; requireView
     * throws IllegalStateException if there is no view.
     */
    fun initOperations() {
        // All five rows enter loading first, so each row's update below ends the loading state
        // that was started here.
        requireView().findViewById<SettingsRowView>(R.id.srv_wi_fi_status).onStartedLoading()
        requireView().findViewById<SettingsRowView>(R.id.srv_wi_fi_strength).onStartedLoading()
        requireView().findViewById<SettingsRowView>(R.id.srv_network_name).onStartedLoading()
        requireView().findViewById<SettingsRowView>(R.id.srv_network_ip).onStartedLoading()
        requireView().findViewById<SettingsRowView>(R.id.srv_network_type).onStartedLoading()

        // One observation fills all five rows from the same result object.
        observe(settingsWiFiViewModel.getWiFiStatus(), this, {
            this.showWiFiData(it.statusWifi == WiFiStatus.WIFI_CONNECTED)
            // The status row is the only one whose GOOD or BAD depends on the connection; the
            // other four rows are GOOD on any result.
            val settingStatus = if (it.statusWifi == WiFiStatus.WIFI_CONNECTED)
                SettingStatus.GOOD else SettingStatus.BAD
            this.updateWiFiStatus(settingStatus, getString(it.statusWifi.stringId))
            this.updateWiFiStrength(SettingStatus.GOOD, getString(it.strengthWifi.stringId))
            this.updateNetworkName(SettingStatus.GOOD, it.wifiName ?: getString(R.string.na))
            this.updateNetworkIp(SettingStatus.GOOD, it.wifiIp ?: getString(R.string.na))
            this.updateNetworkType(SettingStatus.GOOD, getString(it.wifiType.stringId))
        },
        {
            // On failure, showWiFiData is not called, so the rows keep the visibility they already
            // had while showing BAD and "na".
            this.updateWiFiStatus(SettingStatus.BAD, getString(R.string.na))
            this.updateWiFiStrength(SettingStatus.BAD, getString(R.string.na))
            this.updateNetworkName(SettingStatus.BAD, getString(R.string.na))
            this.updateNetworkIp(SettingStatus.BAD, getString(R.string.na))
            this.updateNetworkType(SettingStatus.BAD, getString(R.string.na))
        })
    }

    /**
     * GONE removes a row from the layout rather than only blanking it; the status row is never
     * hidden here.
     */
    fun showWiFiData(isVisible: Boolean) {
        requireView().findViewById<SettingsRowView>(R.id.srv_wi_fi_strength).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<SettingsRowView>(R.id.srv_network_name).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<SettingsRowView>(R.id.srv_network_ip).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<SettingsRowView>(R.id.srv_network_type).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Each update method looks up its row by id at call time, so it must run while the view
     * exists. It sets the text before onFinishedLoading applies the status.
     */
    fun updateWiFiStatus(settingStatus: SettingStatus, wifiStatusValue: String) {
        val srvStatus = requireView().findViewById<SettingsRowView>(R.id.srv_wi_fi_status)
        srvStatus.setValue(wifiStatusValue)
        srvStatus.onFinishedLoading(settingStatus)
    }

    /**
     * Same pattern for the strength row; the local name srvStatus is reused in each update method.
     */
    fun updateWiFiStrength(settingStatus: SettingStatus, wifiStrengthValue: String) {
        val srvStatus = requireView().findViewById<SettingsRowView>(R.id.srv_wi_fi_strength)
        srvStatus.setValue(wifiStrengthValue)
        srvStatus.onFinishedLoading(settingStatus)
    }

    /**
     * Receives either the network name or the "na" fallback chosen by the caller.
     */
    fun updateNetworkName(settingStatus: SettingStatus, networkNameValue: String) {
        val srvStatus = requireView().findViewById<SettingsRowView>(R.id.srv_network_name)
        srvStatus.setValue(networkNameValue)
        srvStatus.onFinishedLoading(settingStatus)
    }

    /**
     * Receives either the IP text or the "na" fallback chosen by the caller.
     */
    fun updateNetworkIp(settingStatus: SettingStatus, networkIpValue: String) {
        val srvStatus = requireView().findViewById<SettingsRowView>(R.id.srv_network_ip)
        srvStatus.setValue(networkIpValue)
        srvStatus.onFinishedLoading(settingStatus)
    }

    /**
     * Receives the network type text resolved from the enum's stringId, or "na" on failure.
     */
    fun updateNetworkType(settingStatus: SettingStatus, networkTypeValue: String) {
        val srvStatus = requireView().findViewById<SettingsRowView>(R.id.srv_network_type)
        srvStatus.setValue(networkTypeValue)
        srvStatus.onFinishedLoading(settingStatus)
    }

    companion object {

        /**
         * Returns a fragment with no arguments and no callback; setCallback must follow before the
         * view is created.
         */
        fun newInstance() = SettingsWiFiFragment()
    }
}
