/*
 * Shows a non-cancelable dialog that scans for one Bluetooth device and connects to it through the
 * home screen's shared view model. The device arrives in the fragment arguments from newInstance.
 * onViewCreated subscribes to the view model's scan-result, scan-completed and connection streams,
 * then starts the first scan. A MAC address match triggers one connect call, and success runs
 * onConnected and closes the dialog after a delay. An unmatched scan or a failed connection
 * enables Retry, and every dismissal asks the view model to stop.
 */
package it.evviria.adaptica.home.dialogs

import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import io.reactivex.android.schedulers.AndroidSchedulers

import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.home.views.HomeActivity
import it.evviria.adaptica.home.views.HomeViewModel
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.utils.executeAfter
import it.evviria.adaptica.utils.executeInMain

import java.util.concurrent.TimeUnit

class ScanAndConnectToBluetoothDeviceDialog : DialogFragment() {

    /**
     * The target device, read from the arguments in onViewCreated; its MAC address is the match
     * key and its name fills the title.
     */
    private lateinit var bluetoothDeviceDTO: BluetoothDeviceDTO
    /**
     * Set on the first match so repeated reports of the same device do not connect twice and a
     * later scan completion is not shown as a failure; scan() clears it for each attempt.
     */
    private var deviceFound = false

    /**
     * Both must be assigned by the caller before the view is created on first show; onCreate fills
     * them only when the dialog is recreated.
     */
    lateinit var homeViewModel: HomeViewModel
    lateinit var onConnected: () -> Unit

    override fun onResume() {
        val dialog = dialog
        val window = dialog?.window
        val size = Point()

        window?.windowManager?.defaultDisplay?.getSize(size)
        // Sizes the window to 75% by 85% of the display, so a 1920x1080 display gives 1440x918
        // pixels.
        window?.setLayout((size.x * 0.75).toInt(), (size.y * 0.85).toInt())
        window?.setGravity(Gravity.CENTER)

        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // Back presses and outside touches do not close it, so only the close icon, Cancel and the
        // post-connection timer dismiss it.
        isCancelable = false
        // Recreated by the system (a rotation, a process restart), the dialog is not handed the
        // home screen's view model and callback again, so it takes them from its host.
        if (savedInstanceState != null) {
            homeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
            onConnected = { (requireActivity() as HomeActivity).updateData() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.connect_to_device_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dialog must be built by newInstance; without the argument the cast of null to this
        // non-null type throws.
        bluetoothDeviceDTO = arguments?.get(KEY_BLUETOOTH_DEVICE_DTO) as BluetoothDeviceDTO

        requireView().findViewById<TextView>(R.id.tv_change_app_measurement_type).text =
            getString(R.string.connecting_to_device, bluetoothDeviceDTO.name)

        homeViewModel.deviceScannedLiveData.observe(this, Observer {
            // Events that arrive while the dialog is not showing are ignored.
            if (it.macAddress == bluetoothDeviceDTO.macAddress && !deviceFound && dialog?.isShowing == true) {
                deviceFound = true
                connectToDevice()
            }
        })

        homeViewModel.scanCompletedLiveData.observe(this, Observer {
            if (!deviceFound && dialog?.isShowing == true) {
                requireView().findViewById<Button>(R.id.bt_retry).isEnabled = true
                requireView().findViewById<TextView>(R.id.tv_connection_error_message).visibility = VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_connection_result).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_error))
                requireView().findViewById<TextView>(R.id.tv_connection_status).text = getString(R.string.connection_failed)
                showProgressBarScan(false)
            }
        })

        // The first block handles a successful connection, and the second puts up the same failure
        // state as an unmatched scan.
        homeViewModel.onConnectedLiveData.observe(this, {
            requireView().findViewById<ImageView>(R.id.iv_connection_result).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_correct))
            requireView().findViewById<TextView>(R.id.tv_connection_status).text = getString(R.string.connected_successfully)
            showProgressBarScan(false)
            onConnected()
            // Leave the success state visible briefly before closing the dialog
            homeViewModel.executeAfter(2, TimeUnit.SECONDS) {
                executeInMain(AndroidSchedulers.mainThread()) {
                    // Dismissing goes through onDismiss, which also asks the view model to stop
                    // scanning or connecting.
                    dialog?.dismiss()
                }
            }
        }, {
            requireView().findViewById<Button>(R.id.bt_retry).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_connection_error_message).visibility = VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_connection_result).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_error))
            requireView().findViewById<TextView>(R.id.tv_connection_status).text = getString(R.string.connection_failed)
            showProgressBarScan(false)
        })


        requireView().findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {
            dialog?.dismiss()
        }

        requireView().findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            dialog?.dismiss()
        }

        requireView().findViewById<Button>(R.id.bt_retry).setOnClickListener {
            scan()
        }

        scan()
    }

    /**
     * Resets the screen to the in-progress state and clears deviceFound before the view model
     * scans; used for the first attempt and for every Retry.
     */
    private fun scan() {
        requireView().findViewById<TextView>(R.id.tv_connection_status).text = getString(R.string.connecting)
        requireView().findViewById<Button>(R.id.bt_retry).isEnabled = false
        showProgressBarScan(true)
        requireView().findViewById<TextView>(R.id.tv_connection_error_message).visibility = INVISIBLE
        deviceFound = false
        homeViewModel.scan()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every way of closing the dialog, including the timer after a connection, reaches this
        // call.
        homeViewModel.stopScanOrConnect()
    }

    private fun connectToDevice() {
        homeViewModel.connect(bluetoothDeviceDTO.macAddress)
    }

    /**
     * Shows either the progress bar or the result icon, never both: true shows the spinner, false
     * the icon.
     */
    internal fun showProgressBarScan(isVisible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pb_connection).visibility = if (isVisible) VISIBLE else INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_connection_result).visibility = if (!isVisible) VISIBLE else INVISIBLE
    }

    companion object {

        private const val KEY_BLUETOOTH_DEVICE_DTO = "BLUETOOTH_DEVICE_DTO"

        fun newInstance(
            bluetoothDeviceDTO: BluetoothDeviceDTO
        ) = ScanAndConnectToBluetoothDeviceDialog().apply {
            // The device is kept in the arguments bundle, so onViewCreated can read it again after
            // the fragment is recreated.
            arguments = bundleOf(KEY_BLUETOOTH_DEVICE_DTO to bluetoothDeviceDTO)
        }
    }
}
