/*
 * Shows a dialog that lists Bluetooth devices found by a scan, split into devices whose MAC
 * address is in the view model's paired list and all other devices, and passes a chosen device to
 * the host activity to connect. When the view is created it builds two RecyclerView adapters,
 * observes the view model's scanned-device and scan-completed LiveData, and starts a scan. Each
 * scan first empties both lists and shows the progress bar. Choosing a device stops the scan,
 * dismisses the dialog and opens the host's connect dialog, and any dismissal also stops scanning
 * or connecting.
 */
package it.evviria.adaptica.home.dialogs

import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO
import it.evviria.adaptica.home.adapters.ScanDevicesAdapter
import it.evviria.adaptica.home.adapters.ScanMyDevicesAdapter
import it.evviria.adaptica.home.views.HomeActivity
import it.evviria.adaptica.home.views.HomeViewModel
import it.evviria.adaptica.measurement.R

class ScanBluetoothDeviceDialog : DialogFragment(), ScanDevicesAdapter.ConnectCallback,
    ScanMyDevicesAdapter.ScanMyDeviceCallback {

    private lateinit var scanDevicesAdapter: ScanDevicesAdapter
    private lateinit var scanMyDevicesAdapter: ScanMyDevicesAdapter

    /**
     * Must be assigned before the view is created, because the observers and scan() read it; a
     * lateinit read before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var homeViewModel: HomeViewModel

    /**
     * Set through onConnect(), or rebuilt in onCreate when the system recreates the dialog.
     */
    private var onConnectClosure: (() -> Unit)? = null

    /**
     * Sizes the window to three quarters of the display width, so a 1080 px wide display gives an
     * 810 px wide dialog, with the height wrapping the content.
     */
    override fun onResume() {
        val window = dialog?.window
        val size = Point()
        val display = window?.windowManager?.defaultDisplay
        display?.getSize(size)

        window?.setLayout((size.x * 0.75).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)

        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // Back presses and touches outside do not close the dialog, so it closes only through the
        // close icon or a device selection.
        setCancelable(false)
        // Recreated by the system (a rotation, a process restart), the dialog is not handed the
        // home screen's view model and callback again, so it takes them from its host.
        if (savedInstanceState != null) {
            homeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
            onConnectClosure = { (requireActivity() as HomeActivity).updateData() }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.scan_bluetooth_device_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scanMyDevicesAdapter = ScanMyDevicesAdapter(this)
        scanDevicesAdapter = ScanDevicesAdapter(this)

        requireView().run {
            findViewById<RecyclerView>(R.id.rv_my_devices).run {
                layoutManager = LinearLayoutManager(requireActivity())
                adapter = scanMyDevicesAdapter
            }

            findViewById<RecyclerView>(R.id.rv_other_devices).run {
                layoutManager = LinearLayoutManager(requireActivity())
                adapter = scanDevicesAdapter
            }

            findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {
                dialog?.dismiss()
            }
        }

        // A scanned device goes to the "my devices" list when its MAC matches any paired device,
        // and otherwise to the other list. With paired devices [A], scanning A fills "my devices"
        // and scanning B fills the other list. With no paired devices at all, every result goes to
        // the other list.
        homeViewModel.deviceScannedLiveData.observe(this, Observer {
            Log.d("SCAN", "DEVICE SCANNED -> ${it.name}")
            if(homeViewModel.pairedDevices.isEmpty()) {
                scanDevicesAdapter.addDevice(it)
                // List visibility changes only while the dialog is actually showing.
                if(dialog?.isShowing == true) showOtherDevices(true)
            } else {
                var found = false
                homeViewModel.pairedDevices.forEach { associated ->
                    if (it.macAddress == associated.macAddress){
                        scanMyDevicesAdapter.addDevice(it)
                        found = true
                    }
                }
                if(!found) {
                    if(dialog?.isShowing == true) showOtherDevices(true)
                    scanDevicesAdapter.addDevice(it)
                }
                if(found && dialog?.isShowing == true) showMyDevices(true)
            }
        })

        // When the scan ends, the progress bar is hidden and the scan button comes back, so the
        // user can rescan.
        homeViewModel.scanCompletedLiveData.observe(this, Observer {
            if (dialog?.isShowing == true) {
                showProgressBarScan(false)
            }
        })

        requireView().findViewById<Button>(R.id.bt_scan).setOnClickListener {
            scan()
        }

        // Scanning starts automatically as soon as the view is ready.
        scan()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Runs for every kind of dismissal, including the close icon and the dismiss after a
        // selection, so no scan keeps running once the dialog is gone.
        homeViewModel.stopScanOrConnect()
    }

    override fun onConnectClicked(
        bluetoothDeviceDTO: BluetoothDeviceDTO,
        connectionFailed: () -> Unit
    ) {
        // Scanning is stopped before the dialog is dismissed and before the host opens its connect
        // dialog for this name and MAC.
        homeViewModel.stopScanOrConnect()
        if (dialog?.isShowing == true) {
            showProgressBarScan(false)
        }

        dialog?.dismiss()
        (requireActivity() as HomeActivity).openDisconnectAndConnectToBluetoothDeviceDialog(
            name = bluetoothDeviceDTO.name,
            address = bluetoothDeviceDTO.macAddress
        )

    }

    override fun onConnectToMyDeviceClicked(
        bluetoothDeviceDTO: BluetoothDeviceDTO,
        connectionResult: (result: Boolean) -> Unit
    ) {
        homeViewModel.stopScanOrConnect()
        if (dialog?.isShowing == true) {
            showProgressBarScan(false)
        }

        dialog?.dismiss()
        (requireActivity() as HomeActivity).openDisconnectAndConnectToBluetoothDeviceDialog(
            name = bluetoothDeviceDTO.name,
            address = bluetoothDeviceDTO.macAddress
        )
    }

    /**
     * The device is removed from both the adapter and the view model's paired list. When the last
     * one is removed, the "my devices" list gives way to its empty text, and only then is the
     * device disconnected.
     */
    override fun onDisconnectClicked(bluetoothDeviceDTO: BluetoothDeviceDTO) {

        scanMyDevicesAdapter.removeDevice(bluetoothDeviceDTO)
        homeViewModel.removePairedDevice(bluetoothDeviceDTO.macAddress)
        if(scanMyDevicesAdapter.getDevices().size == 0) showMyDevices(false)
        homeViewModel.disconnect()
    }

    fun onConnect(connect: () -> Unit) {
        this.onConnectClosure = connect
    }

    /**
     * The views are reset before the scan starts, so results from an earlier scan never mix with
     * the new ones.
     */
    private fun scan() {
        resetScanViews()

        homeViewModel.scan()
    }

    /**
     * The empty-text view and the list always have opposite visibility: passing true shows the
     * list and hides the text.
     */
    private fun showMyDevices(isVisible: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_my_devices_empty).visibility =
            when (isVisible != true) {
                true -> View.VISIBLE
                else -> View.GONE
            }

        requireView().findViewById<RecyclerView>(R.id.rv_my_devices).visibility =
            when (isVisible) {
                true -> View.VISIBLE
                else -> View.GONE
            }
    }

    private fun showOtherDevices(isVisible: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_empty_other_devices).visibility =
            when (isVisible != true) {
                true -> View.VISIBLE
                else -> View.GONE
            }

        requireView().findViewById<RecyclerView>(R.id.rv_other_devices).visibility =
            when (isVisible) {
                true -> View.VISIBLE
                else -> View.GONE
            }
    }

    /**
     * The progress bar and the scan button swap places. The button becomes INVISIBLE rather than
     * GONE, so it keeps its space in the layout.
     */
    private fun showProgressBarScan(isVisible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pb_scan_on).visibility = when (isVisible) {
            true -> View.VISIBLE
            else -> View.GONE
        }

        requireView().findViewById<Button>(R.id.bt_scan).visibility = when (isVisible) {
            true -> View.INVISIBLE
            else -> View.VISIBLE
        }
    }

    /**
     * Empties both adapters, shows both empty placeholders, and shows the progress bar until the
     * scan-completed event arrives.
     */
    private fun resetScanViews() {
        scanMyDevicesAdapter.cleanAll()
        scanDevicesAdapter.cleanAll()

        showMyDevices(false)
        showOtherDevices(false)
        showProgressBarScan(true)
    }

    companion object {
        /**
         * Returns a bare instance, so the caller still has to set homeViewModel, and usually
         * onConnect, before the view is created.
         */
        fun newInstance(): ScanBluetoothDeviceDialog {
            return ScanBluetoothDeviceDialog()
        }
    }

}
