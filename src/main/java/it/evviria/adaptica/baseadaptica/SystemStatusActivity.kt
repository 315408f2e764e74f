package it.evviria.adaptica.baseadaptica

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import it.evviria.adaptica.baseadaptica.bluetooth.BluetoothStateCallback
import it.evviria.adaptica.baseadaptica.data.enum_data.BatteryLevel
import it.evviria.adaptica.baseadaptica.data.enum_data.BluetoothState
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStatus
import it.evviria.adaptica.baseadaptica.dialog.CloudPackageIstalledDialog
import it.evviria.adaptica.baseadaptica.dialog.PackageNotInstalledDialog
import it.evviria.adaptica.baseadaptica.utils.FileUtility
import it.evviria.adaptica.baseapp.BaseActivity
import it.evviria.adaptica.measurement.R

/**
 * Class that manages the system statuses.
 *
 * It is responsible to update the View associated to the system's statuses
 * when a change occur to the components of the [SystemInfo].
 */
abstract class SystemStatusActivity : BaseActivity(), BluetoothStateCallback {

    /**
     * Access to the [SystemStatusViewModel] of the entire application.
     */
    abstract val baseViewModel: SystemStatusViewModel
    /**
     * Tap counter for the battery icon. defineTypeLogo seeds it to 0, 20 or 40 to match typeLogo,
     * so the next 20 taps move to the following logo type.
     */
    private var counter = 0
    /**
     * Nothing shown assigns this before defineTypeLogo runs, so counter starts at 40. From there:
     * 20 taps give Adaptica (counter back to 0), 20 more give Titmus, 20 more give OEM.
     */
    var typeLogo:String = "OEM"
    var logoId:Int? = null

    lateinit var cloudConnection: ImageView

    private val bluetoothStateObserver = Observer<BluetoothState?> { state ->
        when (state) {
            BluetoothState.DISCONNECTED -> onDisconnected()
            BluetoothState.LISTENING -> onListening()
            BluetoothState.SCANNING -> onScanning()
            BluetoothState.CONNECTING -> onConnecting()
            BluetoothState.CONNECTED -> onConnected()
            // LiveData can hold null before its first value. No icon changes in that case.
            null -> Unit
        }
    }

    /**
     * Initialize the objects and the views.
     *
     * It is called when this class is instantiated, and [savedInstanceState]
     * is not null if it was retained from a recent configuration change
     * (such as a screen rotation or a new device attached); otherwise,
     * [savedInstanceState] is null.
     *
     * @param savedInstanceState    Saved previous instance data which
     *                              is not null if it was retained from
     *                              a recent configuration change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The font scale is forced to 1.0 before super.onCreate, so resources used from there on
        // ignore the system text-size setting.
        val config = resources.configuration
        adjustFontScale(config)
        super.onCreate(savedInstanceState)
        // Runs before the views are set up, so the tap cycle starts from the current logo type.
        defineTypeLogo()

        // Set logo based on the measure modality
        val iv_path = findViewById<ImageView>(R.id.iv_path)
        // Only MODALITY_2WIN gets its own logo. Every other modality falls back to ic_cr.
        if(AdapticaPreferences.readMeasureModality() == MeasureModality.MODALITY_2WIN) {
            iv_path.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_logo2wsolo
                )
            )
        } else {
            iv_path.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_cr
                )
            )
        }

        val iv_cloud = findViewById<ImageView>(R.id.iv_cloud)
        // The dialog shown depends on isAIAvailable when the icon is tapped, not on the cloud icon
        // currently drawn.
        iv_cloud.setOnClickListener {
            if (!baseViewModel.isAIAvailable()) {
                PackageNotInstalledDialog.newInstance()
                    .show(supportFragmentManager, "package_not_installed_dialog")
            } else {
                CloudPackageIstalledDialog.newInstance()
                    .show(supportFragmentManager, "cloud_package_installed_dialog")
            }
        }
        // Kept for later use. It is lateinit, so reading it before onCreate throws.
        cloudConnection = iv_cloud
    }

    /**
     * Called when the Activity starts interacting with the user.
     *
     * It observes the bluetooth state exposed by the ViewModel.
     */
    override fun onResume() {
        super.onResume()
        // Observe the connection status
        baseViewModel.bluetoothStateLiveData.observe(
            this,
            bluetoothStateObserver
        )
        // Start to observe connection status changing
        baseViewModel.observeBluetoothState()
    }

    /**
     * Update the Views when the connection status with the [CommandService]
     * changes.
     *
     * @param isBluetoothConnected     If the connection is set or [CommandService] is stopped.
     */
    protected fun onConnectionStatusChanged(isBluetoothConnected: Boolean?) {
        // null means the state is unknown and shows the disabled icon; true and false select
        // connected or not connected.
        isBluetoothConnected?.let {
            val iv_bluetooth = findViewById<ImageView>(R.id.iv_bluetooth)
            iv_bluetooth.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    when (isBluetoothConnected) {
                        true -> R.drawable.ic_bluetooth_connected
                        else -> R.drawable.ic_bluetooth_not_connected
                    }
                )
            )

            // When disconnected, WiFi and battery readings are stale, so both icons are reset to
            // their unknown or off look.
            if (!isBluetoothConnected) {
                val iv_signal = findViewById<ImageView>(R.id.iv_signal)
                iv_signal.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_signal_wifi_off
                    )
                )
                val iv_battery = findViewById<ImageView>(R.id.iv_battery)
                iv_battery.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_battery_unknown
                    )
                )

                // Repeated taps on the battery icon cycle the logo type
                iv_battery.setOnClickListener {
                    // counter is a field, so taps accumulate across calls. Each call replaces the
                    // previous listener without resetting the count.
                    counter += 1
                    // Only 60 wraps the count back to 0. Reaching 20 and 40 only switch the type.
                    if (counter == 60) {
                        setImage(0)
                        counter = 0
                    } else if (counter == 40) {
                        setImage(2)
                    } else if (counter == 20) {
                        setImage(1)
                    }
                }
            }
        } ?: run {
            val iv_bluetooth = findViewById<ImageView>(R.id.iv_bluetooth)
            iv_bluetooth.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_bluetooth_disabled
                )
            )
        }
    }

    /**
     * 1 maps to Titmus, 2 to OEM, and any other value to Adaptica. The choice is persisted through
     * the logo file.
     */
    private fun setImage(i: Int) {
        typeLogo = when (i) {
            1 -> "Titmus"
            2 -> "OEM"
            else -> "Adaptica"
        }
        Toast.makeText(applicationContext, "Mode changed: $typeLogo", Toast.LENGTH_LONG).show()
        FileUtility.writeLogoFile(typeLogo)
    }



    /**
     * An unrecognised typeLogo is treated like Adaptica, starting the cycle at 0.
     */
    private fun defineTypeLogo() {
        FileUtility.createLogoFile()
        Log.d("App", "già presente il file")
        when(typeLogo){
            "Adaptica" -> {
                counter = 0
            }
            "Titmus" -> {
                counter = 20
            }
            "OEM" -> {
                counter = 40
            }
            else -> {
                counter = 0
            }
        }
        Log.d("App", typeLogo)
    }

    /**
     * Update the Views when the connection a change occur
     * to the bluetooth connection.
     */
    private fun onBluetoothConnectionStatusChanged() {
        findViewById<ImageView>(R.id.iv_bluetooth).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_bluetooth_searching
            )
        )
    }

    /**
     * Update the Views when a [SystemStatus] of the [SystemInfo]
     * is notified.
     *
     * @param wiFiStatus          The [WiFiStatus] of the [SystemInfo].
     * @param batteryLevel        The [BatteryLevel] of the [SystemInfo].
     * @param installedPackages   The identifiers of the installed packages, used to check
     *                            whether the cloud package is installed.
     */
    protected fun onStatusChanged(
        wiFiStatus: WiFiStatus,
        batteryLevel: BatteryLevel,
        installedPackages: List<Int>
    ) {
        val iv_signal = findViewById<ImageView>(R.id.iv_signal)
        iv_signal.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                when (wiFiStatus) {
                    // Three states share the off icon: unconnected, off and connection error.
                    WiFiStatus.WIFI_ON_UNCONNECTED -> R.drawable.ic_signal_wifi_off
                    WiFiStatus.WIFI_CONNECTED -> R.drawable.ic_signal_wifi_4
                    WiFiStatus.WIFI_CONNECTING -> R.drawable.ic_signal_wifi_0
                    WiFiStatus.WIFI_AD_HOC -> R.drawable.ic_signal_wifi_2
                    WiFiStatus.WIFI_OFF -> R.drawable.ic_signal_wifi_off
                    WiFiStatus.WIFI_CONNECTION_ERROR -> R.drawable.ic_signal_wifi_off
                }
            )
        )

        val iv_battery = findViewById<ImageView>(R.id.iv_battery)
        iv_battery.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                when (batteryLevel) {
                    BatteryLevel.LEVEL_100 -> R.drawable.ic_battery_full
                    BatteryLevel.LEVEL_080 -> R.drawable.ic_battery_80
                    BatteryLevel.LEVEL_060 -> R.drawable.ic_battery_60
                    BatteryLevel.LEVEL_040 -> R.drawable.ic_battery_50
                    BatteryLevel.LEVEL_020 -> R.drawable.ic_battery_20
                    BatteryLevel.LEVEL_000 -> R.drawable.ic_battery_alert
                    BatteryLevel.LEVEL_UNKNOWN -> R.drawable.ic_battery_unknown
                }
            )
        )

        // 17 is the identifier of the cloud package
        var installed = false
        // The loop has no early exit; any match sets installed. An empty list leaves the cloud
        // icon off.
        for (id in installedPackages) if (id == 17) installed = true

        findViewById<ImageView>(R.id.iv_cloud).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                if (installed) R.drawable.ic_cloud
                else R.drawable.ic_cloud_off
            )
        )
    }

    /**
     * Notify that a disconnection is occurred.
     */
    override fun onDisconnected() {
        // Always passes false, so the disconnected branch runs and never the null branch.
        onConnectionStatusChanged(false)
    }

    /**
     * Notify that a scan is occurring.
     */
    override fun onScanning() {
        // Scanning only swaps the Bluetooth icon. The WiFi and battery icons are left as they
        // were.
        onBluetoothConnectionStatusChanged()
    }

    /**
     * Notify that a connection is occurring.
     */
    override fun onConnecting() {}

    /**
     * Notify that a connection is established.
     */
    override fun onConnected() {
        onConnectionStatusChanged(true)
    }

    /**
     * Notify that the listening mode for a connection is ready.
     */
    override fun onListening() {}

    private fun adjustFontScale( configuration: Configuration) {
        // With scale 1.0, scaledDensity equals density. For example, at density 2.0, 14sp renders
        // as 28px whatever the user setting.
        configuration.fontScale = 1.0.toFloat()
        val metrics: DisplayMetrics = resources.displayMetrics
        val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Refreshes the metrics from the default display before scaledDensity is derived from
        // them.
        wm.defaultDisplay.getMetrics(metrics)
        metrics.scaledDensity = configuration.fontScale * metrics.density
        baseContext.resources.updateConfiguration(configuration, metrics)
    }
}
