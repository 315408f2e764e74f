package it.evviria.adaptica.settings.settings_views.settings_wifi_list

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText

import it.evviria.adaptica.baseadaptica.data.WiFiListData
import it.evviria.adaptica.baseadaptica.data.WiFiStatusData
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiProtection
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStatus
import it.evviria.adaptica.baseadaptica.model.data.WiFiDataModel
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.settings.SettingsActivity
import it.evviria.adaptica.settings.SettingsActivityCallback
import it.evviria.adaptica.settings.adapters.WiFiListAdapter
import it.evviria.adaptica.settings.widget.SettingsRowSwitchView

/**
 * The screen that shows the wifi list page.
 *
 * It contains a [it.evviria.adaptica.settings.widget.SettingsRowSwitchView] to make the user
 * switch on/off the wifi as well as to make the user refresh the list.
 *
 * If the wifi is switched on, this screen will show a [RecyclerView] containing the reachable
 * WiFis. If it is switched off, only the [it.evviria.adaptica.settings.widget.SettingsRowSwitchView]
 * will be shown.
 */
class SettingsWiFiListFragment : Fragment(), WiFiListAdapter.OnConnectionClicked {

    // View Model
    private lateinit var settingsWiFiViewModel: SettingsWiFiListViewModel

    // WiFi list adapter
    private lateinit var wifiListAdapter: WiFiListAdapter

    // Implemented callback
    private lateinit var settingsActivityCallback: SettingsActivityCallback

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_wi_fi_list, container, false)
    }

    /**
     * Callers must still call setCallback before the view is created.
     */
    companion object {
        fun newInstance(): SettingsWiFiListFragment {
            return SettingsWiFiListFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // View Model instantiation
        settingsWiFiViewModel = ViewModelProviders.of(this).get(SettingsWiFiListViewModel::class.java)
        // setCallback must run before the view is created, or this lateinit read throws
        // UninitializedPropertyAccessException.
        settingsWiFiViewModel.setCallback(settingsActivityCallback)

        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the view model's pending WiFi request when the fragment is destroyed.
        settingsWiFiViewModel.deleteWiFiRequest()
    }

    override fun onConnectionClicked(wifi: WiFiDataModel) {
        // Open networks skip the password prompt.
        if (wifi.protection == WiFiProtection.OPEN) {
            (requireActivity() as SettingsActivity).openDialog(settingsWiFiViewModel, wifi.name, "")
        } else {
            val builder: AlertDialog.Builder? = AlertDialog.Builder(context)
            builder?.setTitle(this@SettingsWiFiListFragment.getString(R.string.network_password))
            // The null root is fine here because the dialog supplies the parent for this view.
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_password_wifi, null)
            builder?.setView(dialogView)
            builder?.setIcon(R.drawable.ic_key)
            builder?.setPositiveButton(this@SettingsWiFiListFragment.getString(R.string.confirm), { dialog, _ ->
                val editText = dialogView.findViewById<TextInputEditText>(R.id.etPwd)
                // Turns the Editable into a String before it is passed to the activity.
                val password = String.format("%s", editText.text)
                dialog.dismiss()
                (requireActivity() as SettingsActivity).openDialog(settingsWiFiViewModel, wifi.name, password)
            })
            builder?.setNegativeButton(this@SettingsWiFiListFragment.getString(R.string.cancel), { dialog, _ ->
                dialog.cancel()
            })
            builder?.show()
        }
    }

    /**
     * Method used to initialize callback.
     * @param settingsActivityCallback as [SettingsActivityCallback].
     */
    fun setCallback(settingsActivityCallback: SettingsActivityCallback) {
        this.settingsActivityCallback = settingsActivityCallback
    }

    /**
     * Starts wifi checking operations.
     */
    fun initOperations() {
        // Init view state and start loading view
        requireView().findViewById<SettingsRowSwitchView>(R.id.srsv_wifi).onStartedLoading()
        // Requires onViewCreated to have run, since it reads the view and the view model. The
        // switch shows loading and the whole list section is hidden until the first status
        // arrives.
        hideWiFiListSection()

        // Init observables for wifi status
        settingsWiFiViewModel.wifiStatusLiveData.observe(this, this::onWiFiStatus) {
            requireView().findViewById<SettingsRowSwitchView>(R.id.srsv_wifi).setValue(false)
        }

        // Init observables for wifi state
        settingsWiFiViewModel.wifiPowerLiveData.observe(this, this::onWiFiStatus) {}

        // Init observables for wifi list
        settingsWiFiViewModel.wifiListLiveData.observe(this, this::updateWiFiList) {}

        // Check current wifi status
        settingsWiFiViewModel.getWiFiStatus()
    }

    /**
     * Method used to initialize view.
     */
    private fun setupViews() {

        // Adapter instantiation
        wifiListAdapter = WiFiListAdapter(this)


        // Recycler view setup
        requireView().findViewById<RecyclerView>(R.id.rv_wi_fi_list).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = wifiListAdapter
            // Draws a divider between rows of the vertical list.
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * Function called by wifiStatusLiveData.
     *
     * Setup widget statuses to check various WiFi widgets statuses.
     */
    private fun onWiFiStatus(wifiStatusData: WiFiStatusData) {

        // Setup the wifi switch row
        val srsvWiFiSwitch = requireView().findViewById<SettingsRowSwitchView>(R.id.srsv_wifi)
        // The listeners are set again on every status emission, replacing the previous ones.
        // Toggling clears the list section and waits for the view model to report the new power
        // state.
        srsvWiFiSwitch.setOnChangeListener { isChecked: Boolean ->
            hideWiFiListSection()
            srsvWiFiSwitch.onStartedLoading()
            settingsWiFiViewModel.setWiFiPower(isChecked)
        }
        // A click on the row refreshes the list. hideWiFiList shows the progress bar and hides the
        // list, then showWiFiListSection brings back the divider.
        srsvWiFiSwitch.setOnClick {
            srsvWiFiSwitch.onStartedRefreshing()
            hideWiFiList()
            showWiFiListSection()
            settingsWiFiViewModel.getWiFiNList()
        }
        // Every status other than WIFI_OFF counts as on.
        srsvWiFiSwitch.setValue(
                when (wifiStatusData.statusWifi) {
                    WiFiStatus.WIFI_OFF -> false
                    else -> true
                }
        )
        srsvWiFiSwitch.onFinishedLoading()

        // Update Adapter and set its behavior
        if (srsvWiFiSwitch.isChecked()) {
            srsvWiFiSwitch.onStartedRefreshing()
            wifiListAdapter.setCurrentWiFiConnection(wifiStatusData)

            showWiFiListSection()

            settingsWiFiViewModel.getWiFiNList()
        }
    }

    /**
     * Function called by wifiListLiveData.
     *
     * Setup adapter to show available WiFi networks.
     */
    private fun updateWiFiList(wiFiListData: WiFiListData) {
        // The refresh indicator stops whether or not the list is shown.
        requireView().findViewById<SettingsRowSwitchView>(R.id.srsv_wifi).onFinishedRefreshing()

        // Check wifi switch state
        if (requireView().findViewById<SettingsRowSwitchView>(R.id.srsv_wifi).isChecked()) {

            showWiFiList()

            // RecyclerView setup
            if (!wiFiListData.wifiList.wifiDataList.isEmpty()) {
                showList(true)
                wifiListAdapter.setWiFiList(wiFiListData.wifiList.wifiDataList)
            } else {
                showList(false)
            }
        }
    }

    /**
     * Method used to hide elements when wifi list is empty.
     *
     * @param condition true to show the list, false to show the empty message instead.
     */
    private fun showList(condition: Boolean) {
        // The list and the empty message are always mutually exclusive here.
        requireView().findViewById<RecyclerView>(R.id.rv_wi_fi_list).visibility = if (condition) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_no_wi_fi_found).visibility = if (condition) View.GONE else View.VISIBLE
    }

    /**
     * Method used to show all views composing the wifi list section.
     */
    fun showWiFiListSection() {
        // Leaves the RecyclerView's visibility unchanged, so the progress bar shows until
        // updateWiFiList settles it.
        requireView().findViewById<View>(R.id.divider).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb_wi_fi_list).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_no_wi_fi_found).visibility = View.GONE
    }

    /**
     * Method used to hide all views composing the wifi list section.
     */
    fun hideWiFiListSection() {
        // Hides every view of the section, used while the switch is loading or WiFi is off.
        requireView().findViewById<View>(R.id.divider).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.pb_wi_fi_list).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_wi_fi_list).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_no_wi_fi_found).visibility = View.GONE
    }

    /**
     * Method used to show wifi list.
     */
    private fun showWiFiList() {
        requireView().findViewById<ProgressBar>(R.id.pb_wi_fi_list).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_wi_fi_list).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_no_wi_fi_found).visibility = View.GONE
    }

    /**
     * Method used to hide wifi list.
     */
    fun hideWiFiList() {
        requireView().findViewById<ProgressBar>(R.id.pb_wi_fi_list).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rv_wi_fi_list).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_no_wi_fi_found).visibility = View.GONE
    }
}
