/*
 * Carries out the Bluetooth repository operations through the shared BluetoothSerialManager. Most
 * operations run inside executeInBackground and hand their results to callbacks on the Android
 * main thread through executeInMain. A scan fills bluetoothDevices with bonded devices, recently
 * cached results and newly found devices matching ALIAS_KEY_FILTER, and reports each one as a
 * BluetoothDeviceDTO. Connect looks the device up by MAC address in that list, so a scan must come
 * first. It stores the match in connectedDevice, which disconnect and every DTO's isConnected flag
 * read. The state subscription's disposable is kept so stopListeningBluetoothStatus can end it.
 */
package it.evviria.adaptica.baseadaptica.command_data

import android.bluetooth.BluetoothDevice
import android.util.Log

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import it.evviria.adaptica.baseadaptica.bluetooth.BluetoothSerialManager
import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO
import it.evviria.adaptica.baseadaptica.data.enum_data.BluetoothState
import it.evviria.adaptica.utils.executeInBackground
import it.evviria.adaptica.utils.executeInMain
import it.evviria.adaptica.utils.safeDispose

import java.util.concurrent.TimeUnit

abstract class BluetoothService : BluetoothRepository {

    companion object {
        private const val TAG = "BluetoothService"
        /**
         * Together with TIME_UNIT, this gives each alias-filtered scan a duration of 10 seconds.
         */
        private const val SCAN_TIMER = 10L
        private val TIME_UNIT = TimeUnit.SECONDS
        private const val ALIAS_KEY_FILTER = "2WIN"
    }

    /**
     * Holds only the subscription from the most recent getBluetoothStatus call. A later call
     * overwrites it, so stopListeningBluetoothStatus disposes just that latest subscription.
     */
    private var bluetoothStateDisposable: Disposable? = null

    protected val bluetoothSerialManager = BluetoothSerialManager.getInstance()

    private var connectedDevice: BluetoothDevice? = null

    /**
     * Shared by scan and connect, and written from background blocks and scan callbacks. Connect
     * can reach only a device that a scan placed here.
     */
    private var bluetoothDevices = mutableListOf<BluetoothDevice>()

    override fun getBluetoothStatus(onBluetoothStateReceived: (BluetoothState) -> Unit) {
        executeInBackground {
            bluetoothSerialManager.onBluetoothObserver()
            bluetoothSerialManager.bluetoothState
                .subscribe(object : Observer<BluetoothState> {
                    override fun onComplete() {
                        bluetoothStateDisposable.safeDispose()
                    }

                    override fun onSubscribe(d: Disposable) {
                        bluetoothStateDisposable = d
                    }

                    // Each emitted state is handed to the main thread, so the caller's callback
                    // can touch UI.
                    override fun onNext(t: BluetoothState) {
                        executeInMain(AndroidSchedulers.mainThread()) {
                            onBluetoothStateReceived(t)
                        }
                    }

                    override fun onError(e: Throwable) {
                    }
                })
        }
    }

    override fun scan(
        onUpdateList: (BluetoothDeviceDTO) -> Unit,
        onScanCompleted: () -> Unit
    ) {
        executeInBackground {
            // Emptied at the start of every scan, so devices from a previous scan are not carried
            // over except through the manager's cache below.
            bluetoothDevices.clear()
            // Bonded devices are reported first, on the main thread through executeInMain.
            bluetoothSerialManager.getBondedDevices().forEach {
                bluetoothDevices.add(it)
                val bondedDevice = BluetoothDeviceDTO(
                    macAddress = it.address,
                    name = it.name,
                    isConnected = if (bluetoothSerialManager.isConnected()) {
                        connectedDevice?.address == it.address
                    } else false
                )
                executeInMain(AndroidSchedulers.mainThread()) {
                    onUpdateList(bondedDevice)
                }
            }

            // Reuse the devices of a recent scan, otherwise reset the cached list
            if ((System.currentTimeMillis() - bluetoothSerialManager.lastScannedDevices.first) / 1000 <= 30) {
                bluetoothSerialManager.lastScannedDevices.second.forEach { device ->
                    if (bluetoothDevices.all { it.address != device.address }) {
                        bluetoothDevices.add(device)
                        onUpdateList(
                            BluetoothDeviceDTO(
                                macAddress = device.address,
                                name = device.name,
                                isConnected = if (bluetoothSerialManager.isConnected()) {
                                    connectedDevice?.address == device.address
                                } else false
                            )
                        )
                    }
                }
            } else {
                // A stale cache is replaced by a pair holding a fixed number and an empty list.
                bluetoothSerialManager.lastScannedDevicesList = (
                    Pair(
                        90000000000,
                        mutableListOf()
                    )
                )
            }

            bluetoothSerialManager.scanAllDevicesFilteredByAlias(
                aliasKey = ALIAS_KEY_FILTER,
                duration = SCAN_TIMER,
                timeUnit = TIME_UNIT,
                deviceFound = { device ->
                    Log.d(TAG, "Bluetooth device found -> ${device.name}")
                    if (bluetoothDevices.all { it.address != device.address })
                        bluetoothDevices.add(device)
                    executeInMain(AndroidSchedulers.mainThread()) {
                        onUpdateList(
                            BluetoothDeviceDTO(
                                macAddress = device.address,
                                name = device.name,
                                isConnected = if (bluetoothSerialManager.isConnected()) {
                                    connectedDevice?.address == device.address
                                } else false
                            )
                        )
                    }
                },
                onScanCompleted = {
                    Log.d(TAG, "SCAN COMPLETED")
                    executeInMain(AndroidSchedulers.mainThread()) {
                        onScanCompleted()
                    }
                }
            )
        }
    }

    override fun connect(
        deviceMacAddress: String,
        onConnected: (BluetoothDeviceDTO) -> Unit,
        onError: () -> Unit
    ) {
        executeInBackground {
            // Any running scan is stopped before the connection attempt begins.
            bluetoothSerialManager.stopScan()

            // Takes the last entry with this address. If no entry matches, the result is -1 and
            // the else branch reports onError.
            val deviceIndex = bluetoothDevices.indexOfLast { it.address == deviceMacAddress }

            if (deviceIndex != -1) {
                val device = bluetoothDevices[deviceIndex]
                bluetoothSerialManager.connect(
                    bluetoothDevice = device,
                    onConnected = {
                        Log.d(TAG, "Connected to device bluetooth -> ${device.name}")
                        connectedDevice = device
                        executeInMain(AndroidSchedulers.mainThread()) {
                            onConnected(
                                BluetoothDeviceDTO(
                                    macAddress = device.address,
                                    name = device.name,
                                    isConnected = true
                                )
                            )
                        }
                    },
                    onFailed = { e ->
                        Log.d(TAG, "Connection error -> ${e.message}")
                        executeInMain(AndroidSchedulers.mainThread()) {
                            onError()
                        }
                    }
                )
            } else {
                Log.d(TAG, "Connection error")
                executeInMain(AndroidSchedulers.mainThread()) {
                    onError()
                }
            }
        }
    }

    override fun cancelOperations() {
        executeInBackground {
            // Stops a pending connection first and then any scan, both on the background thread.
            bluetoothSerialManager.stopConnect()
            bluetoothSerialManager.stopScan()
        }
    }

    override fun disconnect(onDisconnected: (BluetoothDeviceDTO?) -> Unit) {
        executeInBackground {
            connectedDevice?.let { device ->
                bluetoothSerialManager.disconnectFrom(
                    bluetoothDevice = device,
                    onDisconnected = {
                        executeInMain(AndroidSchedulers.mainThread()) {
                            onDisconnected(
                                BluetoothDeviceDTO(
                                    macAddress = device.address,
                                    name = device.name,
                                    isConnected = false
                                )
                            )
                        }
                    }
                )
            } ?: onDisconnected(null)
            // Cleared right after the disconnect request, without waiting for onDisconnected.
            // Scans started before the callback fires already report every device as not
            // connected.
            connectedDevice = null
        }
    }

    /**
     * Answers directly on the caller's thread from the manager's own state.
     */
    override fun isListening(): Boolean = bluetoothSerialManager.isListening()

    override fun stopListeningBluetoothStatus() {
        // Disposes only the latest state subscription; the callback from getBluetoothStatus then
        // stops receiving states.
        bluetoothStateDisposable.safeDispose()
    }

}
