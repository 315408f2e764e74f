/*
 * Calibrates a Bluetooth LE vision chart from a user-measured optotype size, first finding and
 * connecting to the chart when needed. The launching bundle may already supply a GATT service,
 * characteristic and device. Otherwise the user scans a QR code whose text is the chart's
 * Bluetooth name, which starts a chain of Bluetooth, location-permission and GPS checks before a
 * repeating scan matches that name and connects. After connecting, a fixed sequence of text
 * commands is written to one characteristic, and the adjust button later writes a zoom command
 * derived from the measurement. Writes run on short-lived threads through BleManager, and the
 * shared fields cmd and hasAdjust and the hud decide how each write completion updates the UI and
 * whether the screen closes.
 */
package it.evviria.adaptica.vision

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.kaopiz.kprogresshud.KProgressHUD
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.yanzhenjie.permission.AndPermission

import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.measurement.R

import java.util.ArrayList
import java.util.UUID

class VisionAdjustActivity : AppCompatActivity() {
    /**
     * Bluetooth name read from the scanned QR code; onScanning compares advertised names to it,
     * ignoring case.
     */
    private var deviceName: String? = null
    /**
     * Set once a calibration zoom command has been queued; it makes the next successful write show
     * a toast and finish, and lets onDestroy disconnect the chart.
     */
    private var hasAdjust = false
    /**
     * Service, device and characteristic used by every write; they come from the launch bundle or
     * are filled in by onConnectSuccess, and blewrite does nothing while the service or
     * characteristic is null.
     */
    private var bleService: BluetoothGattService? = null
    private var bleVisionDevice: BleDevice? = null
    private var bleCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Becomes true as soon as a matching device is handed to connect, before the connection
     * succeeds; it stops the scan restart loop and keeps onDestroy from cancelling a scan.
     */
    private var isConnectToBle = false
    /**
     * Consulted by checkHud only while cmd contains pointto; when true, the hud is dismissed once
     * and the flag is reset.
     */
    private var hidehud = false
    /**
     * Most recently queued command. Write callbacks read this field, so a callback for an earlier
     * write sees the latest command instead.
     */
    private var cmd = ""

    /**
     * Indexed by visiondist, so the stored distance must be 0 or 1: 0 sends {distance:3} and 1
     * sends {distance:5}.
     */
    private val itemdistinceCMD = arrayOf("{distance:3}", "{distance:5}")
    /**
     * The default 1 is replaced in onCreate by the stored preference before any use.
     */
    private var visiondist = 1

    /**
     * Measured side length rebuilt from the stored percentage, used only to prefill the input
     * field.
     */
    private var localAdjustValue = 0f
    
    /**
     * Created in initView; the scan, connect and write paths show or dismiss it, so initView must
     * run before any of them.
     */
    private lateinit var hud: KProgressHUD
    /**
     * Counts rejected measurements so the message can change after the second rejection.
     */
    private var adjustCount = 0

    /**
     * makeNavigationBar and initData must run before initView, because initView reads
     * isConnectToBle and localAdjustValue to set the initial tip and input.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.adjust_vision_dialog)
        makeNavigationBar()
        initData()
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        if (isConnectToBle) {
            val tvTip = findViewById<TextView>(R.id.tv_tip)
            tvTip.text = "成功连接视力表"
        }
        // Only a rebuilt value within 35..38 is shown. For example, a stored 1.5 gives 1.5 × 36.45
        // / 100 + 36.45 ≈ 37.0, which is prefilled.
        if (localAdjustValue in 35f..38f) {
            findViewById<EditText>(R.id.et_adjust_value).setText(localAdjustValue.toString())
        }
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(.5f)

        val btnAdjust = findViewById<Button>(R.id.bt_adjust)
        btnAdjust.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Side length of the "E" optotype as measured by the user
                val etvalue = findViewById<EditText>(R.id.et_adjust_value)
                if (TextUtils.isEmpty(etvalue.text.toString().trim())) {
                    Toast.makeText(this@VisionAdjustActivity, "请输入测量的“E”视标的边长", Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    val etValue = findViewById<EditText>(R.id.et_adjust_value)
                    // Relative deviation from 36.45, in percent. For example, 37.0 gives (37.0 −
                    // 36.45) / 36.45 × 100 ≈ 1.51, and 35.0 gives ≈ −3.98.
                    val percent = (etValue.text.toString().toFloat() - 36.45f) / 36.45f * 100
                    // Accepted inputs lie between about 35.36 and 37.54, which is 36.45 ± 3%.
                    if (percent >= -3 && percent <= 3) {
                        // toInt truncates toward zero, so 1.51 yields {zoom:99}, and −2.61 (input
                        // 35.5) truncates to −2 and yields {zoom:102}.
                        cmd = "{zoom:" + (100 - percent.toInt()) + "}"
                        cmd = String.format("{zoom:" + (100 - percent.toInt()) + "}")
                        // Stores the unrounded percentage; initData turns it back into a length on
                        // the next launch.
                        AdapticaPreferences.writeAdjustVisionValue(percent)
                        // This write runs without the hud. If no service or characteristic is
                        // known, blewrite returns without writing and the screen stays open.
                        bleWriteThread(cmd, false)
                        // onWriteSuccess checks this flag to decide whether to toast and finish.
                        hasAdjust = true
                    } else {
                        // The first two rejected attempts ask for recalibration; from the third
                        // on, a contact-support message appears instead.
                        if (adjustCount < 2) {
                            Toast.makeText(this@VisionAdjustActivity, "请重新校准", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@VisionAdjustActivity, "请联系售后服务人员", Toast.LENGTH_SHORT).show()
                        }
                        adjustCount++
                    }
                } catch (ignored: Exception) {
                    // Non-numeric input makes toFloat throw NumberFormatException, which lands
                    // here.
                    Toast.makeText(this@VisionAdjustActivity, "请输入正确的数值", Toast.LENGTH_SHORT).show()
                }
            }
        })

        val btnScan = findViewById<Button>(R.id.btn_scan)
        btnScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Camera and storage permissions are requested for the QR capture screen; if they
                // are denied, nothing happens.
                AndPermission.with(this@VisionAdjustActivity)
                        .runtime()
                        .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .onGranted {
                                val intent = Intent(this@VisionAdjustActivity, CaptureActivity::class.java)
                                // Request code 55 is matched in onActivityResult to read the
                                // scanned name.
                                startActivityForResult(intent, 55)
                            }
                        .onDenied {
                            }
                        .start()
            }
        })

        val btnCancel = findViewById<Button>(R.id.bt_cancel)
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    /**
     * Reads the keys put by start's bundle. Without extras the fields stay null or false, and the
     * user has to scan to connect.
     */
    private fun initData() {
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            bleService = extras.getParcelable("bleService")
            bleVisionDevice = extras.getParcelable("bleVisionDevice")
            bleCharacteristic = extras.getParcelable("bleCharacteristic")
            isConnectToBle = extras.getBoolean("isConnectToBle")
        }
        // Inverse of the adjust formula: percent × 36.45 / 100 + 36.45.
        localAdjustValue = AdapticaPreferences.readAdjustVisionValue() * 36.45f / 100 + 36.45f
    }

    /**
     * Only loads the stored distance index that is used after connecting.
     */
    private fun makeNavigationBar() {
        visiondist = AdapticaPreferences.readVisionDistince();
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from location settings, scanning starts only if GPS was actually switched on;
        // otherwise the flow stops.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            if (checkGPSIsOpen()) {
                setScanRule()
                startScan()
            }
        }
        if (requestCode == 55 && resultCode == RESULT_OK) {
            if (data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    // result_type 1 carries the decoded text, which is used as the chart's
                    // Bluetooth name; type 2 means decoding failed.
                    if (bundle.getInt("result_type") == 1) {
                        val tmp_deviceName = bundle.getString("result_string")
                        // An empty decoded result is rejected before any Bluetooth work begins.
                        if (tmp_deviceName.equals("", ignoreCase = true)) {
                            Toast.makeText(this, "解析二维码失败", Toast.LENGTH_SHORT).show()
                            return
                        }
                        deviceName = tmp_deviceName
                        checkPermissions()
                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Checks that Bluetooth is enabled, then checks location permission. A permission already
     * granted continues at once in onPermissionGranted; otherwise the system dialog answers in
     * onRequestPermissionsResult.
     */
    private fun checkPermissions() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // With Bluetooth off the flow ends here, and the user must tap scan again after enabling
        // it.
        if (!bluetoothAdapter.isEnabled) {
            Toast.makeText(this, "请先打开蓝牙", Toast.LENGTH_LONG).show()
            return
        }
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        val deniedPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission)
            } else {
                deniedPermissions.add(permission)
            }
        }
        if (deniedPermissions.isNotEmpty()) {
            requestPermissions(deniedPermissions.toTypedArray(), REQUEST_CODE_PERMISSION_LOCATION)
        }
    }

    /**
     * Each granted entry continues the flow; a denial ends it without any message.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i])
                }
            }
        }
    }

    private fun onPermissionGranted(permission: String) {
        when (permission) {
            // On API 23 and later, scanning needs location services on. If GPS is off, a
            // non-cancellable dialog either finishes the screen or opens settings, returning
            // through REQUEST_CODE_OPEN_GPS.
            Manifest.permission.ACCESS_FINE_LOCATION -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当前手机扫描蓝牙需要打开定位功能。")
                        .setNegativeButton("取消",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        finish()
                                    }
                                })
                        .setPositiveButton("前往设置",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                        startActivityForResult(intent, REQUEST_CODE_OPEN_GPS)
                                    }
                                })
                        .setCancelable(false)
                        .show()
            } else {
                setScanRule()
                startScan()
            }
        }
    }

    /**
     * 检查定位服务是否开启
     * @return true 表示开启
     */
    private fun checkGPSIsOpen(): Boolean {
        // Only the gps provider counts as location being on.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return if (locationManager != null) {
            locationManager.isProviderEnabled("gps")
        } else false
    }

    /**
     * Each scan window lasts 10 000 ms. Every timeout reaches onScanFinished, which restarts
     * scanning, so the search continues until a match is found or the screen finishes.
     */
    private fun setScanRule() {
        val scanRuleConfig = BleScanRuleConfig.Builder()
                .setServiceUuids(null)
                .setDeviceName(true, "")
                .setAutoConnect(false)
                .setScanTimeOut(10000)
                .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }

    @SuppressLint("SetTextI18n")
    private fun startScan() {
        // Shown again on every scan restart.
        hud.show()
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                val tvTip = findViewById<TextView>(R.id.tv_tip)
                tvTip.text = "开始扫描视力表" + deviceName + "..."
            }

            override fun onLeScan(bleDevice: BleDevice) {
                super.onLeScan(bleDevice)
            }

            @SuppressLint("SetTextI18n")
            override fun onScanning(bleDevice: BleDevice) {
                val bluetoothName = bleDevice.name
                val bluetoothMac = bleDevice.mac
                // The first device whose advertised name equals deviceName, ignoring case, is
                // chosen; its MAC is stored before connecting.
                if (bluetoothName != null && bluetoothName.equals(deviceName, ignoreCase = true)) {
                    AdapticaPreferences.writeBleVisionTableMac(bluetoothMac)
                    //扫到了结束掉就好了
                    BleManager.getInstance().cancelScan()
                    connect(bleDevice)
                    // Set right after connect is called and before its result, so a failed
                    // connection does not restart scanning.
                    isConnectToBle = true
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice>) {
                // Keep scanning until the chart has been found
                if (!isConnectToBle && lifeCycle && !isDestroyed) {
                    startScan()
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun connect(bleDevice: BleDevice) {
        BleManager.getInstance().connect(bleDevice, object : BleGattCallback() {
            override fun onStartConnect() {
                val tvTip = findViewById<TextView>(R.id.tv_tip)
                tvTip.text = "正在连接视力表..."
            }

            @SuppressLint("SetTextI18n")
            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                // Failures that arrive after the activity has started finishing are ignored.
                if (!lifeCycle) {
                    return
                }
                if (hud.isShowing) {
                    hud.dismiss()
                }
                val tvTip = findViewById<TextView>(R.id.tv_tip)
                tvTip.text = "连接失败"
            }

            @SuppressLint("SetTextI18n")
            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                val tvTip = findViewById<TextView>(R.id.tv_tip)
                tvTip.text = "成功连接视力表"
                bleVisionDevice = bleDevice
                // Subscribes first through the descriptor write and then through
                // BleManager.notify; the notify callbacks ignore incoming data.
                enableNotification(gatt, UUID.fromString("00001805-0000-1000-8000-00805F9B34FB"), UUID.fromString("00002A0F-0000-1000-8000-00805F9B34FB"))
                try {
                    // The 500 ms pauses block the callback thread to space out GATT operations,
                    // because Android's BluetoothGatt handles one outstanding operation at a time.
                    Thread.sleep(500)
                } catch (ignored: Exception) {
                }
                BleManager.getInstance().notify(bleDevice, "00001805-0000-1000-8000-00805F9B34FB", "00002A0F-0000-1000-8000-00805F9B34FB", object : BleNotifyCallback() {
                    override fun onNotifySuccess() {}
                    override fun onNotifyFailure(exception: BleException) {}
                    override fun onCharacteristicChanged(data: ByteArray) {}
                })
                if (hud.isShowing) {
                    hud.dismiss()
                }
                val service = gatt.services[1]
                bleService = gatt.getService(UUID.fromString("00001805-0000-1000-8000-00805F9B34FB"))
                // The !! assumes the service exists. These two fields feed every later blewrite.
                bleCharacteristic = bleService!!.getCharacteristic(UUID.fromString("00002A0F-0000-1000-8000-00805F9B34FB"))

                // Startup sequence: open the service, set the viewing distance from visiondist,
                // then show the E optotype. The commands are sent 500 ms apart, each with the hud
                // shown.
                cmd = "{service:open}"
                bleWriteThread(cmd, true)
                try {
                    Thread.sleep(500)
                    cmd = itemdistinceCMD[visiondist]
                    bleWriteThread(cmd, true)
                    Thread.sleep(500)
                    cmd = "{show:e}"
                    bleWriteThread(cmd, true)
                } catch (e: Exception) {
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onDisConnected(isActiveDisConnected: Boolean, bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                // On disconnect, the tip is forced visible because a pointto write may have hidden
                // it.
                if (hud.isShowing) {
                    hud.dismiss()
                }
                val tvTip = findViewById<TextView>(R.id.tv_tip)
                tvTip.text = "连接断开"
                val tv_tip = findViewById<TextView>(R.id.tv_tip)
                tv_tip.visibility = View.VISIBLE
            }
        })
    }

    /**
     * True until finish has been called; async callbacks use it to skip work for a closing screen.
     */
    private val lifeCycle: Boolean
        private get() = !isFinishing

    /**
     * Returns the characteristic with the given UUID that supports notify. Only if none does, it
     * returns one that supports indicate, and otherwise null.
     */
    private fun findNotifyCharacteristic(service: BluetoothGattService,
                                         characteristicUUID: UUID): BluetoothGattCharacteristic? {
        var characteristic: BluetoothGattCharacteristic? = null

        // Check for Notify
        val characteristics = service.characteristics
        for (c in characteristics) {
            if (c.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 && characteristicUUID == c.uuid) {
                characteristic = c
                break
            }
        }
        if (characteristic != null) return characteristic

        // Check for Indicate
        for (c in characteristics) {
            if (c.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0 && characteristicUUID == c.uuid) {
                characteristic = c
                break
            }
        }
        return characteristic
    }

    /**
     * 启用特征值通知
     *
     * @param serviceUUID        服务UUID
     * @param characteristicUUID 特征值UUID
     */
    fun enableNotification(gatt: BluetoothGatt, serviceUUID: UUID?, characteristicUUID: UUID?): Boolean {
        val service = gatt.getService(serviceUUID)
        var result = false
        if (service != null) {
            val characteristic = findNotifyCharacteristic(service, characteristicUUID!!)!!
            if (characteristic != null) {
                result = gatt.setCharacteristicNotification(characteristic, true)
                if (result) {
                    val descriptors = characteristic.descriptors
                    for (descriptor in descriptors) {
                        if (descriptor != null) {
                            if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            } else if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) {
                                descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                            }
                            gatt.writeDescriptor(descriptor)
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Empty commands are dropped. Each write is handed to a new thread, so the sleeping startup
     * sequence does not perform the write itself.
     */
    private fun bleWriteThread(cmdstr: String, showhud: Boolean) {
        if (cmdstr.isEmpty()) return
        if (showhud) hud.show()
        Thread(Runnable { blewrite(cmdstr) }).start()
    }

    @SuppressLint("SetTextI18n")
    private fun blewrite(str: String) {
        // Skips the write without any feedback when no GATT target is known.
        if (bleService == null || bleCharacteristic == null) return

        BleManager.getInstance().write(bleVisionDevice, bleService!!.uuid.toString(), bleCharacteristic!!.uuid.toString(), str.toByteArray(), object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                val string = String(justWrite)
                // Compares the shared cmd field, not the bytes just written.
                if (cmd.contains("pointto")) {
                    val tvTip = findViewById<TextView>(R.id.tv_tip)
                    tvTip.visibility = View.INVISIBLE
                }
                checkHud(false)
                // Writing {service:stop} also disconnects the chart and tears down BleManager.
                if (cmd.equals("{service:stop}", ignoreCase = true) && BleManager.getInstance().isConnected(bleVisionDevice)) {
                    BleManager.getInstance().disconnect(bleVisionDevice)
                    BleManager.getInstance().destroy()
                }
                // After a calibration, the first successful write closes the screen.
                if(hasAdjust){
                    Toast.makeText(this@VisionAdjustActivity, "校准成功", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

            override fun onWriteFailure(exception: BleException) {
                // A failed write forces the hud closed, even for pointto commands.
                this@VisionAdjustActivity.runOnUiThread { checkHud(true) }
            }
        })
    }

    /**
     * Dismisses the hud for any command except pointto ones. Those stay covered unless hidehud is
     * set or close is true, as it is on write failure.
     */
    fun checkHud(close: Boolean) {
        if (hud.isShowing) {
            if (!cmd.contains("pointto")) {
                hud.dismiss()
            } else {
                if (hidehud) {
                    hidehud = false
                    hud.dismiss()
                }
                if (close) {
                    hud.dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        // Scanning may still be looping if no chart was matched.
        if (!isConnectToBle) {
            BleManager.getInstance().cancelScan()
        }
        // Disconnects only after a calibration; without one, the connection passed in or made here
        // stays open.
        if (bleVisionDevice != null) if(hasAdjust){
            if (BleManager.getInstance().isConnected(bleVisionDevice)) {
                BleManager.getInstance().disconnect(bleVisionDevice)
                BleManager.getInstance().destroy()
            }
        }
        super.onDestroy()
    }

    companion object {
        const val REQUEST_CODE_OPEN_GPS = 1
        const val REQUEST_CODE_PERMISSION_LOCATION = 2
        /**
         * initData reads these bundle keys: bleService, bleVisionDevice and bleCharacteristic as
         * Parcelables, and isConnectToBle as a Boolean.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, VisionAdjustActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
