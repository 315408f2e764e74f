/*
 * Exposes the home screen's Bluetooth scanning and connection, device status, version and
 * disclaimer commands, the stored list of paired devices, and a shared-folder configuration read,
 * all as LiveData. Callbacks from the repositories arrive off the main thread, so every result is
 * sent with postValue. setup() must run first: it builds the repository and fills the cached
 * paired-device list that the insert, remove and update methods read. Configuration polling runs a
 * Runnable on a main-looper Handler: each run starts a background read, and the read's outcome
 * decides on the main looper whether to reschedule or stop.
 */
package it.evviria.adaptica.home.views

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable
import it.evviria.adaptica.AdapticaApplication
import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseadaptica.SystemStatusViewModel
import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO
import it.evviria.adaptica.baseadaptica.data.DisclaimerData
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.data.VersionData
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseadaptica.model.repository.DeviceRepository
import it.evviria.adaptica.baseadaptica.shared_folder.SharedFolderManager
import it.evviria.adaptica.baseadaptica.storage.db.AdapticaRoomDatabase
import it.evviria.adaptica.baseadaptica.storage.db.entity.DevicesAssociated
import it.evviria.adaptica.utils.executeInBackground
import it.evviria.adaptica.utils.executeInBackgroundWithDisposable

class HomeViewModel : SystemStatusViewModel() {

    // MutableLiveData
    private val deviceScannedMutableLiveData = MutableLiveData<BluetoothDeviceDTO>()
    private val scanCompletedMutableLiveData = MutableLiveData<Unit>()
    private val onConnectedMutableLiveData = MutableLiveData<Result<Unit>>()
    private val disconnectedMutableLiveData = MutableLiveData<BluetoothDeviceDTO>()
    private val statusMutableLiveData = MutableLiveData<Result<StatusData>>()
    private val versionMutableLiveData = MutableLiveData<Result<VersionData>>()
    private val disclaimerMutableLiveData = MutableLiveData<Result<DisclaimerData>>()
    /**
     * Internal rather than private, so code elsewhere in the module can post into these two
     * streams directly.
     */
    internal val inputConfigMutableLiveData = MutableLiveData<Result<InputConfigDTO>>()
    internal val connectToLastDeviceMutableLiveData = MutableLiveData<Result<BluetoothDeviceDTO>>()

    // LiveData
    val deviceScannedLiveData: LiveData<BluetoothDeviceDTO> = deviceScannedMutableLiveData
    val scanCompletedLiveData: LiveData<Unit> = scanCompletedMutableLiveData
    val onConnectedLiveData: LiveData<Result<Unit>> = onConnectedMutableLiveData
    val disconnectedLiveData: LiveData<BluetoothDeviceDTO> = disconnectedMutableLiveData
    val statusLiveData: LiveData<Result<StatusData>> = statusMutableLiveData
    val versionLiveData: LiveData<Result<VersionData>> = versionMutableLiveData
    val disclaimerLiveData: LiveData<Result<DisclaimerData>> = disclaimerMutableLiveData
    val inputConfigLiveData: LiveData<Result<InputConfigDTO>> = inputConfigMutableLiveData
    val connectToLastDeviceLiveData: LiveData<Result<BluetoothDeviceDTO>> = connectToLastDeviceMutableLiveData

    /**
     * Holds only the latest read's handle; each getInputConfig call overwrites it, so onCleared
     * disposes just that one.
     */
    private var inputConfigDisposable: Disposable? = null

    /**
     * Guards against posting the polling task a second time while a chain is already running.
     */
    private var isPolling = false
    private var pollingHandler: Handler? = null
    private var pollingTask: Runnable? = null

    /**
     * Reading this before setup's background block has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pairedDevices: List<DevicesAssociated>
        private set
    private lateinit var repository: DeviceRepository


    /**
     * The repository is built synchronously, but the paired-device load runs in the background, so
     * callers must not rely on pairedDevices right after this returns.
     */
    fun setup() {
        repository = DeviceRepository(
            AdapticaRoomDatabase.getDatabase(AdapticaApplication.instance!!.applicationContext)
                .devicesDao()
        )

        executeInBackground {
            val lastDevicePaired = repository.getLastDevicePaired()
            // A null result from the repository becomes an empty list, so later forEach calls
            // never see null.
            pairedDevices = repository.getAllPairedDevices() ?: ArrayList()

            if (lastDevicePaired != null) {
                connectToLastDeviceMutableLiveData.postValue(
                    Result.success(
                        BluetoothDeviceDTO(
                            lastDevicePaired.macAddress,
                            lastDevicePaired.name
                        )
                    )
                )
            }else{
                // A failure here is a signal, not an error: no device was stored, so the UI should
                // start a scan instead.
                connectToLastDeviceMutableLiveData.postValue(Result.failure(Throwable("Start scan")))
            }
        }
    }

    // region OVERRIDE

    override fun onCleared() {
        super.onCleared()
        // Stopping first clears pollingTask, so a read that completes later sees a stale task and
        // does not reschedule.
        stopPollingForInputConfig()
        inputConfigDisposable?.dispose()
    }

    // endregion OVERRIDE

    // region BLUETOOTH

    fun scan() {
        // Each found device is posted on its own; postValue keeps only the last value if several
        // arrive before the main thread dispatches, so an observer may miss intermediate devices.
        getBluetoothRepository().scan(
            onUpdateList = {
                deviceScannedMutableLiveData.postValue(it)
            },
            onScanCompleted = {
                scanCompletedMutableLiveData.postValue(Unit)
            }
        )
    }


    fun connect(deviceMacAddress: String) {
        // On success the device is stored before observers are told. On error the original cause
        // is dropped and replaced by a fixed message.
        getBluetoothRepository().connect(
            deviceMacAddress,
            onConnected = { bluetoothDeviceDTO ->
                insertPairDevice(bluetoothDeviceDTO)
                onConnectedMutableLiveData.postValue(Result.success(Unit))
            },
            onError = {
                onConnectedMutableLiveData.postValue(Result.failure(Throwable("On connecting error")))
            }
        )
    }



    fun disconnect() {
        getBluetoothRepository().disconnect {
            disconnectedMutableLiveData.postValue(it)
        }
    }


    // endregion BLUETOOTH

    // region COMMAND_REPOSITORY

    fun getStatus() {
        // Package ids other than 6, 16 and 17 are ignored, and these flags are only ever set to
        // true here, never reset. For example, a list of [6, 17] sets the CR and AI flags and
        // leaves the shared-folder flag unchanged.
        getCommandRepository().getStatus(
            { statusData ->
                // Set availability to true if the package is installed
                statusData.statusInstalledPackages.forEach {
                    when (it) {
                        6 ->  isCRAvailable = true
                        16 -> isSharedFolderAvailable = true
                        17 -> setAIAvailable(true)
                    }
                }
                statusMutableLiveData.postValue(Result.success(statusData))
            },{
                statusMutableLiveData.postValue(Result.failure(it))
            }
        )
    }

    fun getVersion() {
        getCommandRepository().getVersion(
            {
                versionMutableLiveData.postValue(Result.success(it))
            }, {
                versionMutableLiveData.postValue(Result.failure(it))
            }
        )
    }

    fun getDisclaimer() {
        // The device is queried only while the stored flag is true. Any successful reply clears
        // the flag, but only a disclaimerAccepted of DISCLAIMER_ACCEPTED posts a value. On error
        // the flag stays true, so the next call asks again.
        if (AdapticaPreferences.readDisclaimerStatus()) {
            getCommandRepository().getDisclaimer(
                { disclaimerData ->
                    if (disclaimerData.disclaimerAccepted == DISCLAIMER_ACCEPTED && AdapticaPreferences.readDisclaimerStatus()) {
                        AdapticaPreferences.writeDisclaimerStatus(false)
                        disclaimerMutableLiveData.postValue(Result.success(disclaimerData))
                    } else {
                        AdapticaPreferences.writeDisclaimerStatus(false)
                    }
                }, {
                    disclaimerMutableLiveData.postValue(Result.failure(it))
                }
            )

        }
    }

    fun setDisclaimerAcc(disclaimerVersion: Int) {
        // Both callbacks are empty, so success or failure of this write is never reported to
        // observers.
        getCommandRepository().setDisclaimer(
            0, disclaimerVersion, { }, { }
        )
    }

    // endregion COMMAND_REPOSITORY


    fun stopScanOrConnect() {
        getBluetoothRepository().cancelOperations()
    }

    /**
     * Matches by MAC address against the cached list, so a device already present is not inserted
     * again. Both the id and the last-used time come from the current clock.
     */
    private fun insertPairDevice(bluetoothDeviceDTO: BluetoothDeviceDTO) {
        executeInBackground {
            var insert = true
            pairedDevices.forEach {
                if (it.macAddress == bluetoothDeviceDTO.macAddress) {
                    insert = false
                }
            }
            if (insert) {
                repository.insertNewPairedDevice(
                    // deviceId is the primary key and is not generated: each device gets its own.
                    DevicesAssociated(
                        System.currentTimeMillis(), bluetoothDeviceDTO.name,
                        bluetoothDeviceDTO.macAddress,
                        System.currentTimeMillis()
                    )
                )
                // Reloading the cache lets the next connect of the same device skip the insert.
                pairedDevices = repository.getAllPairedDevices() ?: ArrayList()
            }
        }

    }

    /**
     * Deletes every cached entry with this MAC, then reloads. If nothing matches, only the reload
     * happens.
     */
    fun removePairedDevice(macAddress: String){
        executeInBackground {
            pairedDevices.forEach {
                if(it.macAddress == macAddress){
                    repository.removeDevicesFromPairedDevicesList(it)
                }
            }
            pairedDevices = repository.getAllPairedDevices() ?: ArrayList()
        }
    }

    /**
     * Keeps the stored id and name and replaces only the last-used time. The cache is not reloaded
     * afterwards, so its entries keep their old timestamps.
     */
    fun updatePairedDevice(bluetoothDeviceDTO: BluetoothDeviceDTO) {
        executeInBackground {
            pairedDevices.forEach {
                if (it.macAddress == bluetoothDeviceDTO.macAddress) {
                    repository.updatePairedDevice(
                        DevicesAssociated(
                            it.deviceId, it.name,
                            it.macAddress,
                            System.currentTimeMillis() // Update Last Date Usage
                        )
                    )
                }
            }
        }
    }

    fun isBluetoothListening(): Boolean {
        return getBluetoothRepository().isListening()
    }


    /**
     * The handler and Runnable are created once and reused until stop clears them. Because of
     * isPolling, calling this twice starts only one chain.
     */
    fun startPollingForInputConfig(context: Context){
        Log.d(TAG, "Starting polling")
        if (pollingHandler == null) {
            pollingHandler = Handler(context.mainLooper)
        }
        if (pollingTask == null) {
            pollingTask = object : Runnable {
                override fun run() {
                    // Exits if stop has already cleared the handler.
                    val handler = pollingHandler ?: return
                    // Captured so the completion can check that it still belongs to the current
                    // polling session.
                    val task = this
                    getInputConfig { shouldContinuePolling ->
                        // Runs on the main looper so the polling state is read on one thread.
                        handler.post {
                            // After a stop, or a stop followed by a restart with a new Runnable, a
                            // late completion is dropped instead of rescheduling the old chain.
                            if (pollingTask !== task) return@post
                            if (shouldContinuePolling) {
                                Log.d(TAG, "Polling...")
                                // The next read starts POLLING_INTERVAL after the previous one
                                // finished, so the period is 2000 ms plus the read time.
                                handler.postDelayed(task, POLLING_INTERVAL)
                            } else {
                                stopPollingForInputConfig()
                            }
                        }
                    }
                }
            }
        }
        if (!isPolling) {
            isPolling = true
            pollingHandler!!.post(pollingTask!!)
        }
    }

    /**
     * Safe to call when not polling. Clearing both references makes the next start build a fresh
     * handler and task.
     */
    fun stopPollingForInputConfig() {
        Log.d(TAG, "Stopping polling")
        isPolling = false
        if (pollingTask != null && pollingHandler != null) {
            pollingHandler!!.removeCallbacks(pollingTask!!)
        }
        pollingTask = null
        pollingHandler = null
    }

    fun getInputConfig(onCompletion: (Boolean) -> Unit) {
        inputConfigDisposable = executeInBackgroundWithDisposable {
            SharedFolderManager.readConfiguration(
                {
                    // Once a configuration is read, polling stops
                    inputConfigMutableLiveData.postValue(Result.success(it))
                    onCompletion(false)
                },
                {
                    inputConfigMutableLiveData.postValue(Result.failure(it))
                    // A failed read keeps polling; for example, while no configuration exists, a
                    // failure is posted about every two seconds until a read succeeds.
                    onCompletion(true)
                }
            )
        }
    }

    companion object {
        private const val TAG = "HomeViewModel"
        /**
         * Milliseconds, used with postDelayed.
         */
        private const val POLLING_INTERVAL = 2000L
        private const val DISCLAIMER_ACCEPTED = 0
    }
}
