/*
 * A modal dialog that starts a shut-down request as soon as its view is created, with the name
 * from its arguments placed in the message. The request goes through settingsViewModel.setPower
 * with SHUT_DOWN, and the view listens to setPowerResponseLiveData. When the second observe
 * callback fires, it shows an error icon and failure text and reveals group3 and the close icon.
 * Retry hides those views again and resends the request. settingsViewModel must be assigned before
 * onViewCreated, and the host activity must implement SettingsActivityCallback, or the cast there
 * throws ClassCastException.
 */
package it.evviria.adaptica.settings.dialog

import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.settings.SettingsActivityCallback
import it.evviria.adaptica.settings.SettingsViewModel
import it.evviria.adaptica.settings.widget.SettingsRowPowerView

class ShutDownBluetoothDeviceDialog : DialogFragment() {

    /**
     * Filled by casting the host activity in onViewCreated.
     */
    private var settingsActivityCallback: SettingsActivityCallback? = null

    /**
     * Read as soon as the view is created, both for observing and for the first request, so it has
     * to be set before the dialog is shown.
     */
    lateinit var settingsViewModel: SettingsViewModel

    override fun onResume() {
        // Store access variables for window and blank point
        val window = dialog?.window
        val size = Point()
        // Store dimensions of the screen in `size`
        window?.windowManager?.defaultDisplay?.getSize(size)
        // Set the dialog to 75% of the screen width and 85% of the screen height
        window?.setLayout((size.x * 0.75).toInt(), (size.y * .85).toInt())
        window?.setGravity(Gravity.CENTER)

        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // Back presses and outside taps do not dismiss, which leaves the cancel button and the
        // close icon as the only exits.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.shut_down_bluetooth_device_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        settingsActivityCallback = requireActivity() as SettingsActivityCallback
        // requireArguments throws if no arguments are present; newInstance always sets them.
        requireView().findViewById<TextView>(R.id.tv_shut_down_bluetooth_device).text =
            getString(R.string.shutting_down_device, requireArguments().getString(KEY_NAME))

        requireView().findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            dialog?.dismiss()
        }
        requireView().findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {
            dialog?.dismiss()
        }
        // Only the second callback changes the UI. It swaps in the error icon and the failure
        // text, then reveals the controls that shutDown hid.
        settingsViewModel.setPowerResponseLiveData.observe(this, {

        }, {
            requireView().findViewById<ImageView>(R.id.iv_connection_result)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_error
                    )
                )
            requireView().findViewById<TextView>(R.id.tv_connection_status)
                .text = getString(R.string.shut_down_failed)
            showOnErrorShuttingDownViews(true)
        })
        requireView().findViewById<Button>(R.id.bt_retry).setOnClickListener {
            // Retry sends the same request again through shutDown, which hides the error views
            // first, so they reappear only if another failure arrives.
            shutDown()
        }
        // The first request is sent without any user action, once the listeners and the observer
        // are in place.
        shutDown()
    }

    private fun shutDown() {
        // Clears any earlier failure state before the request is sent.
        showOnErrorShuttingDownViews(false)
        settingsViewModel.setPower(SettingsRowPowerView.SettingsPower.SHUT_DOWN)
    }

    /**
     * A value of true shows group3 and the close icon. A value of false sets both to GONE, so they
     * also take no layout space.
     */
    private fun showOnErrorShuttingDownViews(isVisible: Boolean) {
        requireView().findViewById<Group>(R.id.group3).visibility =
            if (isVisible) View.VISIBLE
            else View.GONE
        requireView().findViewById<ImageView>(R.id.iv_close_dialog).visibility =
            if (isVisible) View.VISIBLE
            else View.GONE
    }

    companion object {
        private const val KEY_NAME = "KEY_NAME"

        /**
         * The value is stored under KEY_NAME and later formatted into the shutting_down_device
         * message.
         */
        fun newInstance(_2WinName: String): ShutDownBluetoothDeviceDialog {
            return ShutDownBluetoothDeviceDialog().apply {
                arguments =
                    bundleOf(
                        KEY_NAME to _2WinName
                    )
            }
        }
    }
}
