/*
 * Shows a non-cancelable dialog that connects to one Wi-Fi network through the shared
 * SettingsWiFiListViewModel and reports the outcome. newInstance stores the name and password in
 * the arguments, and onViewCreated reads them, wires the close, cancel and retry buttons, and
 * starts connect. In connect, a successful connect result schedules a status request three seconds
 * later, and the status observer drives the progress and result views through onFinish.
 * settingsWiFiListViewModel must be assigned before the view is created, because connect reads it
 * straight away.
 */
package it.evviria.adaptica.settings.dialog

import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStatus
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.settings.settings_views.settings_wifi_list.SettingsWiFiListViewModel
import it.evviria.adaptica.utils.executeInBackgroundAfter
import it.evviria.adaptica.utils.executeInMainAfter
import it.evviria.adaptica.utils.safeDispose

import java.util.concurrent.TimeUnit

class ConnectToWiFiDialog : DialogFragment() {

    /**
     * Assigned by the caller, not restored from arguments; connect reads it on the first attempt
     * and on every retry.
     */
    lateinit var settingsWiFiListViewModel: SettingsWiFiListViewModel

    /**
     * Set by onFinish and reset at the start of each connect; the delayed status request runs only
     * while this is false.
     */
    private var hasFinished: Boolean = false

    /**
     * The pending delayed status request; it is disposed before a new one is scheduled, on retry
     * and on dismiss, so at most one is pending.
     */
    private var timerDisposable: Disposable? = null

    private lateinit var wifiName: String

    private lateinit var wifiPassword: String

    override fun onResume() {
        val window = dialog?.window
        val size = Point()

        val display = window?.windowManager?.defaultDisplay
        display?.getSize(size)

        // For example, a 1080x1920 display gives an 810x1632 dialog window.
        val width = (size.x * 0.75).toInt()
        val height = (size.y * 0.85).toInt()
        window?.setLayout(width, height)

        window?.setGravity(Gravity.CENTER)
        super.onResume()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // Back presses and outside taps do nothing; only the close and cancel buttons or a
        // successful connection dismiss the dialog.
        isCancelable = false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        timerDisposable.safeDispose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.connect_to_wifi_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key becomes an empty string rather than null.
        arguments?.let { bundle ->
            wifiName = bundle.getString(KEY_WIFI_NAME) ?: ""
            wifiPassword = bundle.getString(KEY_WIFI_PASSWORD) ?: ""
        }
        requireView().findViewById<TextView>(R.id.tv_change_app_measurement_type).text =
            getString(R.string.connecting_to_device, wifiName)
        requireView().findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {
            dialog?.dismiss()
        }
        requireView().findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            dialog?.dismiss()
        }
        requireView().findViewById<Button>(R.id.bt_retry).setOnClickListener {
            connect()
        }

        // The first attempt starts as soon as the views are wired; the retry button repeats the
        // same call.
        connect()

    }

    private fun connect() {
        hasFinished = false
        // The list and earlier dialogs share these LiveData: the status and connect error held now
        // are not this connection's result, so each is skipped when its observer below replays it.
        val previousStatus = settingsWiFiListViewModel.wifiStatusLiveData.value?.getOrNull()
        val previousConnectError = settingsWiFiListViewModel.wifiConnectLiveData.value?.exceptionOrNull()
        // Dropping this fragment's observers before adding them again keeps each retry from
        // stacking a second pair of observers.
        settingsWiFiListViewModel.wifiConnectLiveData.removeObservers(this)
        settingsWiFiListViewModel.wifiStatusLiveData.removeObservers(this)
        timerDisposable.safeDispose()

        // The first lambda handles a successful connect result, and the second handles a connect
        // error.
        settingsWiFiListViewModel.wifiConnectLiveData.observe(this, { // Success
            // Poll the Wi-Fi status after a delay unless a result has already been shown
            timerDisposable.safeDispose()
            // The connect call only starts the attempt, so the real state is asked for after three
            // seconds; a result shown meanwhile makes the request skip.
            timerDisposable = settingsWiFiListViewModel.executeInBackgroundAfter(3, TimeUnit.SECONDS, {
                if (!hasFinished)
                    settingsWiFiListViewModel.getWiFiStatus()
            })
        }, {
            // Error
            if (it !== previousConnectError) onFinish(true, false)
        })

        // Only the exact object held before connect counts as stale, so a new status object
        // carrying the same state is still handled.
        settingsWiFiListViewModel.wifiStatusLiveData.observe(this, { wifiStatusData ->
            if (wifiStatusData === previousStatus) return@observe
            when (wifiStatusData.statusWifi) {

                WiFiStatus.WIFI_CONNECTING -> {
                    requireView().findViewById<TextView>(R.id.tv_connection_status).text = getString(R.string.connecting)
                    requireView().findViewById<Button>(R.id.bt_retry).isEnabled = false
                    showProgressBarConnect(true)
                }

                WiFiStatus.WIFI_CONNECTED -> {
                    // Shows success right away, then dismisses two seconds later and cancels any
                    // pending status request.
                    onFinish(true, true)
                    settingsWiFiListViewModel.executeInMainAfter(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread(), {
                        timerDisposable.safeDispose()
                        dialog?.dismiss()
                    })
                }

                else -> {
                    // Any status other than connecting or connected is shown as a failure, and
                    // retry is enabled again.
                    onFinish(true, false)
                }
            }
        }, {
            // This shows a failure but leaves hasFinished false, so a pending delayed request can
            // still ask for the status again.
            onFinish(false, false)
        })

        settingsWiFiListViewModel.wifiConnect(wifiName, wifiPassword)

    }

    /**
     * isConnect picks the icon and the message, and retry is enabled only on failure; hasFinished
     * is stored for the delayed status request.
     */
    private fun onFinish(hasFinished: Boolean, isConnect: Boolean) {
        this.hasFinished = hasFinished
        requireView().findViewById<ImageView>(R.id.iv_connection_result).setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                if (isConnect)
                    R.drawable.ic_correct
                else
                    R.drawable.ic_error
            )
        )

        requireView().findViewById<TextView>(R.id.tv_connection_status).text = getString(
            if (isConnect)
                R.string.connected_successfully
            else
                R.string.connection_failed
        )

        requireView().findViewById<Button>(R.id.bt_retry).isEnabled = !isConnect

        // Hiding progress bar
        showProgressBarConnect(false)
    }

    /**
     * The progress bar and the result icon always take opposite states, so exactly one is visible;
     * INVISIBLE keeps their layout space.
     */
    private fun showProgressBarConnect(isVisible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pb_connection)
            .visibility = if (isVisible) View.VISIBLE else View.INVISIBLE

        requireView().findViewById<ImageView>(R.id.iv_connection_result)
            .visibility = if (isVisible) View.INVISIBLE else View.VISIBLE
    }

    companion object {

        private const val KEY_WIFI_NAME = "WIFI_NAME"

        private const val KEY_WIFI_PASSWORD = "WIFI_PASSWORD"

        /**
         * The name and password travel in the arguments Bundle, which the fragment framework keeps
         * when it recreates the dialog.
         */
        fun newInstance(wifiName: String, wifiPassword: String): ConnectToWiFiDialog {
            return ConnectToWiFiDialog().apply {
                arguments = bundleOf(KEY_WIFI_NAME to wifiName,
                    KEY_WIFI_PASSWORD to wifiPassword)
            }
        }
    }

}
