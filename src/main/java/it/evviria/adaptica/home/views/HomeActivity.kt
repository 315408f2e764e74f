/*
 * Runs the home screen, which starts measurement, vision, browse and settings flows and reflects
 * the state of a Bluetooth device link. setupViews subscribes to the HomeViewModel's LiveData, and
 * the base class's connection callbacks (onConnected, onDisconnected, onListening) switch which
 * layout group is visible and which cards are enabled. A status refresh runs as a chain:
 * updateData asks for status, onStatusData forwards it to onStatusChanged and then asks for the
 * version. The flags needToUpdate and waitingForRequest are shared between click handlers,
 * onResume and onConnected, so their order of change decides what a tap does.
 */
package it.evviria.adaptica.home.views

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils

import it.evviria.adaptica.baseadaptica.SystemStatusActivity
import it.evviria.adaptica.baseadaptica.SystemStatusViewModel
import it.evviria.adaptica.baseadaptica.data.DisclaimerData
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.data.VersionData
import it.evviria.adaptica.baseadaptica.dialog.PackageNotInstalledDialog
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.baseapp.alertdialogs.showPositiveDismissErrorAlert
import it.evviria.adaptica.baseapp.alertdialogs.showPositiveErrorAlert
import it.evviria.adaptica.home.dialogs.ChangeAppMeasurementTypeDialog
import it.evviria.adaptica.home.dialogs.DisconnectAndConnectToBluetoothDeviceDialog
import it.evviria.adaptica.home.dialogs.ScanAndConnectToBluetoothDeviceDialog
import it.evviria.adaptica.home.dialogs.ScanBluetoothDeviceDialog
import it.evviria.adaptica.home.widget.CustomScrollView
import it.evviria.adaptica.home.widget.ScrollViewListener
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.MeasurementActivity
import it.evviria.adaptica.settings.SettingsActivity
import it.evviria.adaptica.vision.VisionMeasureActivity

import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : SystemStatusActivity() {

    // The getter reads the lateinit homeViewModel, so reading baseViewModel before setupViews
    // reaches the assignment below throws UninitializedPropertyAccessException.
    override val baseViewModel: SystemStatusViewModel get() = homeViewModel

    override fun getLayoutRes(): Int = R.layout.activity_home

    override fun getContainerId(): Int = 0

    private lateinit var homeViewModel: HomeViewModel

    private lateinit var appModality: ImageView

    private var bluetoothScan: ImageView? = null

    // Set by onResume when a status request has to wait because the view model is still listening
    // for Bluetooth; onConnected clears it and runs the deferred updateData.
    private var waitingForRequest = false

    // When true, onConnected keeps the measure card disabled and input-config polling stopped, and
    // a measure tap shows an update alert instead of the disconnected alert.
    internal var needToUpdate = false

    // Chooses which of the two update alerts a measure tap shows when needToUpdate is true.
    internal var updateApp = false

    companion object {

        private const val TAG = "HomeActivity"
        private const val REQUEST_CODE = 101
        private const val  REQUEST_CODE_CAPTURE = 102

        fun start(context: Context) {
            context.startActivity(Intent(context, HomeActivity::class.java))
        }
    }

    override fun setupViews() {


        val viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // A device from the last connection gets a connect dialog that refreshes status once
        // connected; the second handler opens the scan dialog instead.
        viewModel.connectToLastDeviceLiveData.observe(this, { bluetoothDeviceDTO: BluetoothDeviceDTO ->
            ScanAndConnectToBluetoothDeviceDialog.newInstance(bluetoothDeviceDTO).apply {
                homeViewModel = this@HomeActivity.homeViewModel
                onConnected = { updateData() }
                show(supportFragmentManager, "connect_to_bluetooth_devices_dialog")
            }
        }, {
            openScan()
        })

        viewModel.statusLiveData.observe(this, ::onStatusData, ::onError)
        viewModel.versionLiveData.observe(this, ::onVersionData, ::onError)
        viewModel.disclaimerLiveData.observe(this, ::onGetDisclaimerData, ::onError)
        // A config pushed through polling opens the measurement screen with it, while a plain
        // measure tap opens it with a null config.
        viewModel.inputConfigLiveData.observe(this, {
            goToMeasurementActivity(it)
        }, {

        })

        viewModel.setup()
        // Assigned only after setup(), so every use of homeViewModel, including the dialogs
        // created in the observers above, relies on this line having run first.
        homeViewModel = viewModel

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            try {
                // A non-null logoId takes precedence; otherwise typeLogo picks the icon, and any
                // value other than "OEM" or "Titmus" gets the default logo.
                if (logoId != null) {
                    setHomeAsUpIndicator(logoId!!)
                } else {
                    when (typeLogo) {
                        "OEM" -> {
                            setHomeAsUpIndicator(R.drawable.ic_logo2)
                        }
                        "Titmus" -> {
                            setHomeAsUpIndicator(R.drawable.ic_logo3)
                        }
                        else -> {
                            setHomeAsUpIndicator(R.drawable.ic_logo)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure while setting the indicator, such as an invalid logoId resource, is
                // logged and replaced with ic_logo2.
                Log.e(TAG, "setupViews: $logoId")
                setHomeAsUpIndicator(R.drawable.ic_logo2)
            }
        }

        // Browse and settings are locked while the tap is handled; in the alert branches all three
        // cards are made clickable again, and onResume re-enables them after a screen change.
        cv_measure.onClick {
            cv_browse.isClickable = false
            cv_settings.isClickable = false
            if (it) {
                goToMeasurementActivity()
            } else if (!needToUpdate) {
                showAlertDialog {
                    cv_measure.isClickable = true
                    cv_browse.isClickable = true
                    cv_settings.isClickable = true
                }
            } else {
                if (updateApp) {
                    showUpdateApp()
                } else {
                    showUpdateKaleidos()
                }
                cv_measure.isClickable = true
                cv_browse.isClickable = true
                cv_settings.isClickable = true
            }
        }

        cv_vision.onClick {
            VisionMeasureActivity.start(this)
        }

        // Polling stops before leaving so no input config opens a measurement over the next
        // screen.
        cv_browse.onClick {
            homeViewModel.stopPollingForInputConfig()
            cv_measure.isClickable = false
            cv_settings.isClickable = false
            goToBrowseActivity()
        }
        // A negative result shows the disconnected alert, and dismissing it restarts polling and
        // unlocks the cards, undoing the first three lines.
        cv_settings.onClick {
            homeViewModel.stopPollingForInputConfig()
            cv_measure.isClickable = false
            cv_browse.isClickable = false
            if (it) {
                goToSettingsActivity()
            } else {
                showAlertDialog {
                    homeViewModel.startPollingForInputConfig(this)
                    cv_measure.isClickable = true
                    cv_browse.isClickable = true
                    cv_settings.isClickable = true
                }
            }
        }

        appModality = iv_path.apply {
            setOnClickListener {
                // Disabling the container keeps the rest of the layout inert while the dialog is
                // open.
                container_layout.isEnabled = false
                openChangeAppMeasurementTypeDialog()
            }
        }

        bluetoothScan = iv_bluetooth.apply {
            setOnClickListener {
                container_layout.isEnabled = false
                openScan()
            }
        }
    }

    private fun checkPermissions(permissions: Array<out String>) {
        // A request is made only if at least one permission is missing, and then the whole array
        // is requested at once under REQUEST_CODE.
        val shouldAsk = permissions.any {
            ContextCompat.checkSelfPermission(
                    this, it
            ) != PackageManager.PERMISSION_GRANTED
        }
        if (shouldAsk) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE)
        }
    }

    override fun onResume() {
        super.onResume()
        // Polling restarts only when the measure card is enabled, which onConnected sets from
        // needToUpdate.
        if (cv_measure.isEnabled) {
            homeViewModel.startPollingForInputConfig(this)
        }
        cv_measure.isClickable = true
        cv_vision.isClickable = true
        cv_browse.isClickable = true
        cv_settings.isClickable = true
        // While the view model is still listening, the refresh is deferred through
        // waitingForRequest rather than requested now.
        if (!homeViewModel.isBluetoothListening()) {
            updateData()
        } else {
            waitingForRequest = true
            return
        }
    }

    override fun onConnected() {
        super.onConnected()
        // For example, with needToUpdate true the measure card stays disabled and polling is
        // stopped, but settings is still enabled.
        cv_measure.isEnabled = !needToUpdate
        if (needToUpdate) {
            homeViewModel.stopPollingForInputConfig()
        } else {
            homeViewModel.startPollingForInputConfig(this)
        }
        cv_settings.isEnabled = true
        if (waitingForRequest) {
            waitingForRequest = false
            updateData()
        }
        // Shows the main container and hides group2, the reverse of onListening.
        container.visibility = View.VISIBLE
        group2.visibility = View.GONE
    }

    override fun onDisconnected() {
        super.onDisconnected()
        // Polling stops and both measure and settings are disabled until the next onConnected.
        homeViewModel.stopPollingForInputConfig()
        cv_measure.isEnabled = false
        cv_settings.isEnabled = false
        container.visibility = View.VISIBLE
        group2.visibility = View.GONE
    }

    private fun openChangeAppMeasurementTypeDialog() {
        ChangeAppMeasurementTypeDialog.newInstance().apply {
            homeViewModel = this@HomeActivity.homeViewModel
            show(supportFragmentManager, "change_app_measurement_type_dialog")
            // The icon is chosen by priority: solo is checked before cr, so if both are true the
            // solo icon is shown; with neither, the dp icon is used.
            onDismiss { solo, cr, packageNotFound ->
                when {
                    solo -> appModality.setImageDrawable(
                            ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_logo2wsolo)
                    )
                    cr -> appModality.setImageDrawable(
                            ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_cr)
                    )
                    else -> appModality.setImageDrawable(
                            ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_dp_big)
                    )
                }
                // This runs after the icon change, so the icon updates even when the package is
                // reported missing.
                if (packageNotFound) {
                    PackageNotInstalledDialog.newInstance()
                            .show(supportFragmentManager, "package_not_installed_dialog")
                }
            }

        }
    }

    private fun goToBrowseActivity() {
    }

    private fun openScan() {
        ScanBluetoothDeviceDialog.newInstance().apply {
            homeViewModel = this@HomeActivity.homeViewModel
            show(supportFragmentManager, "scan_bluetooth_devices_dialog")
            // A successful connection from the scan dialog triggers a status refresh.
            onConnect { updateData() }
        }
    }

    override fun onListening() {
        container.visibility = View.GONE
        Log.d(TAG, "onListening: ")
        group2.visibility = View.VISIBLE
    }


    // Starts the refresh chain; the result comes back through statusLiveData into onStatusData.
    internal fun updateData() {
        homeViewModel.getStatus()
    }

    private fun onStatusData(getDataResponse: StatusData) {
        onStatusChanged(
                getDataResponse.statusWifi, getDataResponse.statusBattery,
                getDataResponse.statusInstalledPackages
        )
        // The version is requested only after status arrives, so the two replies are handled in
        // that order.
        homeViewModel.getVersion()
    }

    private fun onVersionData(it: VersionData) {
    }

    private fun onGetDisclaimerData(disclaimerData: DisclaimerData) {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_disclaimer, null)
        var isCheckBoxChecked = false
        // Both flags live in this call's closure and are shared by the checkbox and scroll
        // listeners; accept is enabled only when both are true.
        var isScrollViewAtEnd = false

        val tvDisclaimerText = view.findViewById<TextView>(R.id.tv_disclaimer_text)
        tvDisclaimerText.text = disclaimerData.disclaimerText

        view.findViewById<CheckBox>(R.id.cb_disclaimer).text = disclaimerData.disclaimerCheck


        view.findViewById<CheckBox>(R.id.cb_disclaimer).setOnCheckedChangeListener { _, isChecked ->
            isCheckBoxChecked = isChecked
            view.findViewById<Button>(R.id.bt_accept).isEnabled =
                isCheckBoxChecked && isScrollViewAtEnd
        }

        val svDisclaimer = view.findViewById<ScrollView>(R.id.sv_scroll_disclaimer)
        // Runs after layout, so text shorter than the view counts as already read, because it
        // cannot scroll down.
        svDisclaimer.post { isScrollViewAtEnd = !svDisclaimer.canScrollVertically(1) }

        // accept becomes available only once the text is scrolled to the end and the box is checked
        view.findViewById<CustomScrollView>(R.id.sv_scroll_disclaimer).setScrollViewListener(object :
                ScrollViewListener {
            override fun onScrollChanged(scrollView: CustomScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
                val child = scrollView.getChildAt(scrollView.childCount - 1)
                // Distance left to the bottom: a child bottom of 2000 with height 800 and scrollY
                // 1200 gives 0, which counts as at the end.
                val diff: Int = child.bottom - (scrollView.height + scrollView.scrollY)
                isScrollViewAtEnd = diff <= 0
                view.findViewById<Button>(R.id.bt_accept).isEnabled =
                    isCheckBoxChecked && isScrollViewAtEnd
            }
        })

        builder.setView(view)
        val alertDialog = builder.show()

        // Declining only closes the dialog; nothing is sent to the view model.
        view.findViewById<Button>(R.id.bt_decline).setOnClickListener {
            alertDialog.dismiss()
        }
        view.findViewById<Button>(R.id.bt_accept).setOnClickListener {
            // A missing disclaimer version is sent as -1.
            homeViewModel.setDisclaimerAcc(disclaimerData.disclaimerVersion ?: -1)
            alertDialog.dismiss()
        }

    }

    private fun onError(bluetoothError: Throwable) {
        // A null message is logged as the text "null", because toString is called on the nullable
        // value.
        Log.e(TAG, bluetoothError.message.toString())
        // Any error from the observed LiveData is treated as a lost connection.
        onConnectionStatusChanged(false)
    }

    private fun goToMeasurementActivity(inputConfigDTO: InputConfigDTO? = null) {
        MeasurementActivity.start(this,inputConfigDTO)
    }

    internal fun goToSettingsActivity() {
        SettingsActivity.start(this)
    }

    internal fun showAlertDialog(onDismiss: () -> Unit) {
        // The positive button and the dismiss callback both dismiss and run onDismiss, so the
        // caller's restore code runs whichever way the alert closes.
        showPositiveDismissErrorAlert(
                this, getString(R.string.device_disconnected_title),
                getString(R.string.device_disconnected_message), onPositiveButtonClick = {
            it.dismiss()
            onDismiss()
        }, onDismissCallback =
        {
            it.dismiss()
            onDismiss()
        })
    }

    internal fun showUpdateApp() {
        showPositiveErrorAlert(
                this, getString(R.string.update_app_title),
                getString(R.string.update_app_message)
        ) {
            it.dismiss()
        }.show()
    }

    internal fun showUpdateKaleidos() {
        showPositiveErrorAlert(
                this, getString(R.string.update_kaleidos_title),
                getString(R.string.update_kaleidos_message)
        ) {
            it.dismiss()
        }.show()
    }

    // Shares this screen's view model with the dialog and refreshes status once the new device is
    // connected.
    fun openDisconnectAndConnectToBluetoothDeviceDialog(name : String, address : String) {
        DisconnectAndConnectToBluetoothDeviceDialog.newInstance(name,address).apply {
            homeViewModel = this@HomeActivity.homeViewModel
            onConnected = { updateData() }
            show(supportFragmentManager, "disconnect_and_connect_to_bluetooth_device_dialog")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // For REQUEST_CODE the capture screen is opened under REQUEST_CODE_CAPTURE whatever
            // grantResults holds, and its result comes back in onActivityResult.
            REQUEST_CODE -> {
                val i = Intent(this@HomeActivity, CaptureActivity::class.java)
                startActivityForResult(i, REQUEST_CODE_CAPTURE)
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is read only if it is OK, answers the capture request, has non-null data and
        // extras, and its result type equals CodeUtils.RESULT_SUCCESS.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CAPTURE && data != null) {
            val extras = data.extras ?: return
            if (extras.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                val result = extras.getString(CodeUtils.RESULT_STRING)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish is called after the default back handling.
        finish()
    }
}
