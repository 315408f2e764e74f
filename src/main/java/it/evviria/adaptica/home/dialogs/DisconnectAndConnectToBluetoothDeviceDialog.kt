/*
 * Drops the current Bluetooth connection, then connects to the device whose name and MAC address
 * the dialog was created with. The host must set homeViewModel and onConnected before the view is
 * created; after a recreation, onCreate takes them from the hosting HomeActivity instead.
 * onViewCreated reads the arguments, observes the view model's disconnection and connection
 * streams, wires the buttons and starts the first attempt, and a retry repeats that same attempt.
 * Connection results change the view only after the delayed connect step has set hasToConnect, and
 * dismissing the dialog stops the view model's scan or connect.
 */
package it.evviria.adaptica.home.dialogs

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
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
import it.evviria.adaptica.utils.executeInMainAfter

import java.util.concurrent.TimeUnit

class DisconnectAndConnectToBluetoothDeviceDialog: DialogFragment() {

    companion object{

        private const val KEY_DEVICE_NAME = "DEVICE_NAME"

        private const val KEY_MAC_ADDRESS = "MAC_ADDRESS"


        /**
         * The name and MAC address go into the arguments bundle so they survive recreation;
         * onViewCreated reads them back.
         */
        fun newInstance(deviceName: String, macAddress: String): DisconnectAndConnectToBluetoothDeviceDialog {
            val fragment =
                    DisconnectAndConnectToBluetoothDeviceDialog()
            fragment.arguments = bundleOf(Pair(KEY_DEVICE_NAME, deviceName), Pair(KEY_MAC_ADDRESS,macAddress))

            return fragment
        }

    }

    /**
     * The creator assigns these before showing the dialog, and reading either before then throws
     * UninitializedPropertyAccessException, which is why onCreate reassigns them when restoring.
     */
    lateinit var onConnected: () -> Unit
    lateinit var homeViewModel: HomeViewModel
    /**
     * Stays false until the first delayed connect step runs, so connection events arriving within
     * those first five seconds are ignored; nothing sets it back to false.
     */
    private var hasToConnect: Boolean = false
    private lateinit var deviceName: String
    private lateinit var macAddress: String


    override fun onResume() {
        val width: Int
        val height: Int

        val point =
                android.graphics.Point()
        dialog?.window?.windowManager?.defaultDisplay?.getSize(point)

        // The window takes 75% of the screen width and 85% of its height; for example, a 1080x1920
        // display gives 810x1632.
        width = (point.x * 0.75).toInt()
        height = (point.y * 0.85).toInt()

        dialog?.window?.setLayout(width, height)
        dialog?.window?.setGravity(Gravity.CENTER)
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // Back presses and outside touches do not close the dialog; only the close and cancel
        // buttons or the timer after a successful connection do.
        isCancelable = false
        // Recreated by the system (a rotation, a process restart), the dialog is not handed the
        // home screen's view model and callback again, so it takes them from its host.
        if (savedInstanceState != null) {
            homeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
            onConnected = { (requireActivity() as HomeActivity).updateData() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.connect_to_device_dialog,container,false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to empty strings, and the MAC address is then passed to
        // connect unchanged.
        deviceName = arguments?.getString(KEY_DEVICE_NAME) ?: ""
        macAddress = arguments?.getString(KEY_MAC_ADDRESS) ?: ""

        val tvChangeDevice = requireView().findViewById<TextView>(R.id.tv_change_app_measurement_type)

        tvChangeDevice.text = getString(R.string.connecting_to_device, deviceName)

        // A disconnection of a device whose MAC address differs from the target is reported as the
        // previous device going away, and retry is disabled while the spinner shows. A
        // disconnection of the target device itself changes nothing here.
        homeViewModel.disconnectedLiveData.observe(this, Observer<BluetoothDeviceDTO> { deviceDTO ->
            if (deviceDTO != null && deviceDTO.macAddress != macAddress){
                requireView().findViewById<TextView>(R.id.tv_change_app_measurement_type).text =
                        String.format(getString(R.string.device_disconnecting_format),deviceDTO.name)

                requireView().findViewById<TextView>(R.id.tv_connection_status)
                        .text = getString(R.string.device_disconnecting_previous)
                requireView().findViewById<Button>(R.id.bt_retry).isEnabled = false
                showProgressBarScan(true)
            }
        })

        // On success, the check icon and message are shown, the host's callback runs, and the
        // dialog dismisses itself two seconds later.
        observe(homeViewModel.onConnectedLiveData, this, onSuccess = {
            if (hasToConnect){
                requireView().findViewById<ImageView>(R.id.iv_connection_result)
                        .setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.ic_correct))

                requireView().findViewById<TextView>(R.id.tv_connection_status)
                        .text = getString(R.string.connected_successfully)

                showProgressBarScan(false)
                onConnected()
                homeViewModel.executeInMainAfter(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread()){
                    dialog?.dismiss()
                }
            }
        }, onError = {
            if (hasToConnect) {
                // On failure, retry is enabled again and the error message is revealed, so the
                // user can retry or cancel.
                requireView().findViewById<Button>(R.id.bt_retry).isEnabled = true

                requireView().findViewById<TextView>(R.id.tv_connection_error_message).visibility = View.VISIBLE

                requireView().findViewById<ImageView>(R.id.iv_connection_result)
                        .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_error))

                requireView().findViewById<TextView>(R.id.tv_connection_status)
                        .text = getString(R.string.connection_failed)

                showProgressBarScan(false)
            }

        })


        requireView().findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {
            dialog?.dismiss()
        }

        requireView().findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            dialog?.dismiss()
        }

        requireView().findViewById<Button>(R.id.bt_retry).setOnClickListener {
            disconnectAndConnectToDevice()
        }

        disconnectAndConnectToDevice()
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs however the dialog closes, whether by a button or by the success timer.
        homeViewModel.stopScanOrConnect()
    }

    /**
     * Each attempt disconnects first and then waits five seconds on the main thread before
     * resetting the view and connecting. The context check skips that step if the fragment has
     * been detached in the meantime.
     */
    private fun disconnectAndConnectToDevice(){
        homeViewModel.disconnect()

        // Give the previous device time to disconnect before connecting to the new one
        executeInMainAfter(5,TimeUnit.SECONDS, AndroidSchedulers.mainThread()){
            context?.let {

                requireView().findViewById<TextView>(R.id.tv_change_app_measurement_type).text = getString(R.string.connecting_to_device, deviceName)
                requireView().findViewById<TextView>(R.id.tv_connection_status).text = getString(R.string.connecting)

                requireView().findViewById<Button>(R.id.bt_retry).isEnabled = false
                showProgressBarScan(true)
                requireView().findViewById<TextView>(R.id.tv_connection_error_message).visibility = View.INVISIBLE

                Log.d("TEST", "START CONNECTING FROM DIALOG")
                // Set before connect is called so that the result of this call is handled by the
                // observers above.
                hasToConnect = true
                homeViewModel.connect(macAddress)
            }
        }
    }

    /**
     * The spinner and the result icon are shown alternately: the spinner while an attempt is in
     * progress, and the icon once a result is in.
     */
    internal fun showProgressBarScan(isVisible: Boolean){
        requireView().findViewById<ProgressBar>(R.id.pb_connection).visibility = if(isVisible) View.VISIBLE else View.INVISIBLE


        requireView().findViewById<ImageView>(R.id.iv_connection_result).visibility = if(isVisible) View.INVISIBLE else View.VISIBLE

    }

}
