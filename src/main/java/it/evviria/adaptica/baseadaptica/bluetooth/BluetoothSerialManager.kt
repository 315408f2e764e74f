/*
 * A single shared manager runs a classic Bluetooth serial link: it scans for unbonded devices,
 * connects over an RFCOMM socket and exchanges commands with replies.
 * configureBluetoothSerialManager must run first, because it sets the lateinit context,
 * RxBluetooth and adapter that every other call uses. State changes go through
 * changeBluetoothStatus, which publishes to bluetoothState, and connect and sendCommand decide
 * whether to proceed by checking internalBluetoothState. A scan is an Observable wrapping an
 * ACTION_FOUND receiver, and its result is cached in lastScannedDevicesList when it completes. A
 * command is written to the socket, then read back one byte at a time and handed to CommandManager
 * until the reply is complete, with the stopListening flag able to suppress the callbacks.
 */
package it.evviria.adaptica.baseadaptica.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.github.ivbaranov.rxbluetooth.BluetoothConnection
import com.github.ivbaranov.rxbluetooth.RxBluetooth

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import it.evviria.adaptica.baseadaptica.command_data.CommandManager
import it.evviria.adaptica.baseadaptica.data.enum_data.BluetoothState
import it.evviria.adaptica.utils.KByteArray
import it.evviria.adaptica.utils.executeInBackgroundUntil
import it.evviria.adaptica.utils.executeOnSchedulerUntil
import it.evviria.adaptica.utils.safeDispose

import java.io.DataInputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.TimeUnit

/**
 * Callers share one instance through getInstance, so they all see the same socket, state subject
 * and scan cache.
 */
@SuppressLint("CheckResult")
class BluetoothSerialManager {


    companion object {

        private var instance: BluetoothSerialManager? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): BluetoothSerialManager {
            if (instance == null) {
                instance = BluetoothSerialManager()
            }

            return instance ?: throw NullPointerException()
        }

    }

    /**
     * Set by configureBluetoothSerialManager; the receiver registrations below need it.
     */
    internal lateinit var applicationContext: Context
    private lateinit var rxBluetooth: RxBluetooth

    private val scheduler = Schedulers.io()
    /**
     * Assigned only when connect succeeds and set to null by the disconnect broadcasts;
     * sendCommand does nothing while it is null.
     */
    private var bluetoothSocket: BluetoothSocket? = null
    private lateinit var bluetoothAdapter: BluetoothAdapter

    // Null until the first scan, so stopScan (called before every connect) works without one.
    private var scanDisposable: Disposable? = null
    /**
     * Reassigned on every accepted connect call; stopConnect disposes it only while the state is
     * CONNECTING.
     */
    private lateinit var connectDisposable: Disposable

    /**
     * Volatile because stopListening() can be called from another thread (for example the
     * broadcast receiver) while responseReceived reads the flag inside its read loop.
     */
    @Volatile
    private var stopListening: Boolean = false

    // Bluetooth State
    private var internalBluetoothState: BluetoothState = BluetoothState.DISCONNECTED
    /**
     * Restored after a scan. scan sets internalBluetoothState to SCANNING directly, so this keeps
     * the earlier value: CONNECTED, then SCANNING, then changeBluetoothStatus(CONNECTED), which
     * differs from SCANNING and is emitted again.
     */
    private var lastBluetoothState = internalBluetoothState
    /**
     * Created without an initial value, so a subscriber receives nothing until the first state
     * change, and after that only the latest state.
     */
    val bluetoothState = BehaviorSubject.create<BluetoothState>()

    // Last scanned devices Cache
    val lastScannedDevices: Pair<Long, List<BluetoothDevice>>
        get() {
            // The first element is the System.currentTimeMillis() of the last completed scan and
            // the second is the devices found then.
            return lastScannedDevicesList
        }

    /**
     * Holds the fixed initial pair with an empty list until a scan completes.
     */
    var lastScannedDevicesList: Pair<Long, List<BluetoothDevice>> =
        Pair(90000000000, mutableListOf<BluetoothDevice>())


    // filter bonded devices by device name
    fun getBondedDevices(): List<BluetoothDevice> {
        // Keeps a bonded device whose name contains any of the three substrings, ignoring case; a
        // device with a null name is compared as empty text.
        val bondedDevices = bluetoothAdapter.bondedDevices
        return bondedDevices.filter { (it.name ?: "").contains("W100", true) || (it.name?:"").contains("2WIN", true) ||
                (it.name?:"").contains("HE", true)}
    }

    internal val logger = org.apache.log4j.Logger.getLogger(BluetoothSerialManager::class.java.simpleName)


    /**
     * Calling this again replaces the context, the RxBluetooth instance and the adapter.
     */
    @Synchronized
    fun configureBluetoothSerialManager(applicationContext: Context) {
        this.applicationContext = applicationContext
        rxBluetooth = RxBluetooth(applicationContext)
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    }


    /**
     * Each call registers a new receiver for adapter state changes and ACL disconnect events on
     * the application context.
     */
    @Synchronized
    fun onBluetoothObserver() {

        val onBluetoothDiscoverySocketClosed = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Matches only the ON to TURNING_OFF transition; a missing extra reads as -1, so
                // ACL intents never match here and fall through to the next branch.
                if (intent.getIntExtra(
                        BluetoothAdapter.EXTRA_PREVIOUS_STATE,
                        -1
                    ) == BluetoothAdapter.STATE_ON && intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        -1
                    ) == BluetoothAdapter.STATE_TURNING_OFF
                ) {
                    // Only an existing socket makes the manager stop listening and publish
                    // DISCONNECTED; the socket field is cleared in either case.
                    if (bluetoothSocket != null) {
                        logger.info("Bluetooth Broadcast：接收断开蓝牙连接的广播 类型1")
                        stopListening()
                        changeBluetoothStatus(BluetoothState.DISCONNECTED)
                    }

                    bluetoothSocket = null
                } else if (intent.action == BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED || intent.action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
                    if (bluetoothSocket != null) {
                        logger.info("Bluetooth Broadcast：接收断开蓝牙连接的广播 类型2")
                        stopListening()
                        changeBluetoothStatus(BluetoothState.DISCONNECTED)
                    }

                    bluetoothSocket = null
                } else {
                    // Reached by every other adapter transition, such as TURNING_ON, as well as by
                    // events that are not disconnects.
                    logger.error("Bluetooth Broadcast错误")
                }
            }
        }


        val filter =
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                .apply {
                    addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
                    addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                }
        // Registered without a handler, so onReceive runs on the main thread.
        applicationContext.registerReceiver(onBluetoothDiscoverySocketClosed, filter)
    }


    /**
     * Only devices that pass the alias filter reach this subscriber; each one is added to
     * scannedDevices, which doOnComplete then copies into the cache. Each call overwrites the
     * scanDisposable held from any earlier scan.
     */
    @Synchronized
    fun scanAllDevicesFilteredByAlias(
        aliasKey: String,
        duration: Long,
        timeUnit: TimeUnit,
        deviceFound: (BluetoothDevice) -> Unit,
        onScanCompleted: () -> Unit
    ) {
        scanDisposable =
            scan(aliasKey, duration, timeUnit, onScanCompleted).subscribe({ bluetoothDevice ->
                scannedDevices.add(bluetoothDevice)
                deviceFound(bluetoothDevice)
            }, { error ->
                Log.e("ERROR", "Scan error -> $error")
            })
    }


    /**
     * Disposing also runs scan's doOnDispose, which cancels discovery again and restores the last
     * state.
     */
    fun stopScan() {
        rxBluetooth.cancelDiscovery()
        scanDisposable.safeDispose()
        changeBluetoothStatus(lastBluetoothState)
    }


    private fun scan(
        aliasKey: String,
        duration: Long,
        timeUnit: TimeUnit,
        onCompleted: (() -> Unit)? = null
    ): Observable<BluetoothDevice> {

        // observeDevices never completes by itself, so doOnComplete runs only when completion
        // comes from executeOnSchedulerUntil. The final filter drops devices whose name does not
        // contain aliasKey, ignoring case.
        return observeDevices().executeOnSchedulerUntil(duration, timeUnit, scheduler).doOnSubscribe {
                // Bypasses changeBluetoothStatus on purpose so that lastBluetoothState still holds
                // the state from before the scan.
                internalBluetoothState = BluetoothState.SCANNING
                bluetoothState.onNext(internalBluetoothState)
                rxBluetooth.startDiscovery()
            }.doOnDispose {
                rxBluetooth.cancelDiscovery()
                changeBluetoothStatus(lastBluetoothState)
            }.doOnComplete {
                scanDisposable?.dispose()
                changeBluetoothStatus(lastBluetoothState)
                // The copy keeps the published list intact when scannedDevices is cleared two
                // lines later.
                val finalScannedDevices = mutableListOf<BluetoothDevice>() // copy
                scannedDevices.forEachIndexed { index, bluetoothDevice ->
                    finalScannedDevices.add(bluetoothDevice)
                }
                lastScannedDevicesList = Pair(System.currentTimeMillis(), finalScannedDevices)
                scannedDevices.clear()
                onCompleted?.invoke()
            }.filter { (it.name ?: "").contains(aliasKey, true) }

    }

    /**
     * Each subscription registers its own receiver and emits only devices with BOND_NONE, so
     * bonded devices come from getBondedDevices instead.
     */
    private fun observeDevices(): Observable<BluetoothDevice> {

        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        return Observable.create { emitter ->
            val receiver = object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == BluetoothDevice.ACTION_FOUND) {

                        val device =
                            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                        if (device != null && device.bondState == BluetoothDevice.BOND_NONE) {
                            logger.info("未匹配的蓝牙设备->"+device.address)
                            emitter.onNext(device)
                        }

                    }
                }
            }


            applicationContext.registerReceiver(receiver, filter)

            // MainThreadDisposable runs onDispose on the main thread, so the receiver is
            // unregistered there even when disposal happens on the io scheduler.
            emitter.setDisposable(object : MainThreadDisposable() {
                override fun onDispose() {
                    receiver.clearAbortBroadcast()
                    applicationContext.unregisterReceiver(receiver)
                }
            })
        }
    }


    /**
     * Rejects the request through onFailed right away while a connection is active or in progress;
     * otherwise it opens RFCOMM channel 2 in the background with a limit of 10 seconds.
     */
    @Synchronized
    fun connect(
        bluetoothDevice: BluetoothDevice,
        onConnected: () -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        if (internalBluetoothState != BluetoothState.CONNECTED && internalBluetoothState != BluetoothState.CONNECTING) {
            connectDisposable =
                connectAsClient(bluetoothDevice, 2).executeInBackgroundUntil(10, TimeUnit.SECONDS)
                    .doOnSubscribe {
                        Log.d("TEST", "CONNECTING")
                        changeBluetoothStatus(BluetoothState.CONNECTING)
                    }.doFinally { connectDisposable.dispose() }.doOnDispose {
                        changeBluetoothStatus(BluetoothState.DISCONNECTED)
                    }.subscribe({ bluetoothSocket ->
                        Log.d("TEST", "CONNECTED")
                        this.bluetoothSocket = bluetoothSocket
                        changeBluetoothStatus(BluetoothState.CONNECTED)
                        onConnected()
                    }, { throwable ->
                        Log.e("ERROR", "NOT CONNECTED -> " + throwable.message)
                        changeBluetoothStatus(BluetoothState.DISCONNECTED)
                        onFailed(throwable)
                    })
        } else {
            logger.error("蓝牙连接失败,即将主动抛出Connection failed!异常")
            onFailed(Throwable("Connection failed!"))
        }

    }

    /**
     * Acts only while CONNECTING; disposing the attempt means onConnected is not called.
     */
    fun stopConnect() {
        if (internalBluetoothState == BluetoothState.CONNECTING) {
            connectDisposable.safeDispose()
            changeBluetoothStatus(BluetoothState.DISCONNECTED)
        }
    }

    /**
     * Blocks the caller's thread until the reply is parsed or fails. It returns silently, with no
     * callback, when the state is not CONNECTED or LISTENING or when no socket exists.
     */
    @Synchronized
    fun <T> sendCommand(
        kByteArray: KByteArray, responseReceived: (T) -> Unit,
        responseFailed: (Throwable) -> Unit, responseJson:((String) -> Unit)? = null
    ) {
        //在状态为连接或者返回Response的状态才能发送指令 在etch发送指令状态下为等待一直到设备连接或者返回Response
        if (internalBluetoothState == BluetoothState.CONNECTED || internalBluetoothState == BluetoothState.LISTENING) {
            if (bluetoothSocket != null) {
                while (internalBluetoothState == BluetoothState.LISTENING) {
                    Log.d("TEST", "WAIT UNTIL READY")
                }
                responseReceived(kByteArray, responseReceived, responseFailed, responseJson)
            }
        }
    }

    @SuppressLint("CheckResult")
    @Synchronized
    private fun <T> responseReceived(
        command: KByteArray,
        responseReceived: (T) -> Unit, responseFailed: (Throwable) -> Unit,
        responseJson:((String) -> Unit)? = null
    ) {

        // stopListening is reset so that a stop requested for an earlier command does not suppress
        // this one.
        val bluetoothConnection = BluetoothConnection(bluetoothSocket)
        stopListening = false

        try {
            Log.d("TEST", "START SENDING COMMAND")
            // Resets CommandManager's buffered data before the command is sent, so this exchange's
            // reply is parsed from a fresh start.
            CommandManager.clearDataStream()
            val sent = bluetoothConnection.send(command.getBytes())
            if (sent) {

                Log.d("TEST", "COMMAND SENT")

                // Start time, used only for the duration log.
                val timeDiff = System.currentTimeMillis()
                changeBluetoothStatus(BluetoothState.LISTENING)
                bluetoothSocket!!.let {

                    val dataInputStream = DataInputStream(it.inputStream)

                    // readByte blocks until a byte arrives and throws when the stream ends. The
                    // stop flag therefore reaches the parser only with the next byte, and the loop
                    // exits only when dataCommandDeserialization returns true.
                    do {
                        val currentByte = dataInputStream.readByte()
                        val isComplete = CommandManager.dataCommandDeserialization(
                            currentByte,
                            stopListening
                        )
                    } while (!isComplete)

                }

                // After a stop, neither callback runs; the state simply returns to CONNECTED.
                if (!stopListening) {
                    // A refused reply (bad CRC, broken frame) has no answer: it goes to responseFailed.
                    val responseObject = CommandManager.getCommandAnswerCasted<T>() ?: throw IOException("Reply refused")
                    // The raw JSON reaches responseJson before responseReceived gets the typed
                    // object.
                    responseJson?.let {
                        responseJson(CommandManager.responseJson)
                    }
                    changeBluetoothStatus(BluetoothState.CONNECTED)
                    Log.e("TEST", "OBJECT -> $responseObject")
                    responseReceived(responseObject)
                    Log.d("TEST", "TIME DIFF -> ${(System.currentTimeMillis() - timeDiff)}")
                } else {
                    changeBluetoothStatus(BluetoothState.CONNECTED)
                }

            } else {
                changeBluetoothStatus(BluetoothState.CONNECTED)
                if (!stopListening) {
                    responseFailed(Throwable("Unable to send command"))
                }
            }
        } catch (e: Exception) {
            // Any exception from the send, the read, the cast or the refused reply ends here. The
            // state returns to CONNECTED and the caller gets a fixed message, unless listening was
            // stopped.
            changeBluetoothStatus(BluetoothState.CONNECTED)
            if (!stopListening) {
                responseFailed(Throwable("Error during comunication"))
            }
        }
    }

    /**
     * Only sets the flag; it does not close the socket or interrupt a read that is blocked.
     */
    fun stopListening() {
        Log.d("TEST", "STOP LISTENING")
        stopListening = true
    }

    /**
     * socket.connect() blocks on the subscribing thread. Only an IOException is caught here, so an
     * UnsupportedOperationException from createRfcommSocket escapes, and Single.create delivers it
     * as an error. tryOnError drops the error if the Single was already disposed, for example by
     * the time limit.
     */
    private fun connectAsClient(
        device: BluetoothDevice,
        channel: Int
    ): Single<BluetoothSocket> {

        return Single.create(SingleOnSubscribe { emitter ->
            var socket: BluetoothSocket? = null
            try {
                socket = createRfcommSocket(device, channel)
                socket.connect()
                emitter.onSuccess(socket)
            } catch (e: IOException) {
                // close the socket on failure, then emit the error
                try {
                    socket?.close()
                } catch (closeException: IOException) {
                    e.addSuppressed(closeException)
                }
                emitter.tryOnError(e)
            }
        })
    }

    /**
     * Connects to a fixed RFCOMM channel through reflection instead of a service UUID; any
     * reflection failure is rethrown as UnsupportedOperationException.
     */
    private fun createRfcommSocket(
        device: BluetoothDevice,
        channel: Int
    ): BluetoothSocket {

        try {
            return BluetoothDevice::class.java
                .getMethod("createInsecureRfcommSocket", Integer.TYPE)
                .invoke(device, channel) as BluetoothSocket
        } catch (e: NoSuchMethodException) {
            throw UnsupportedOperationException(e)
        } catch (e: InvocationTargetException) {
            throw UnsupportedOperationException(e)
        } catch (e: IllegalAccessException) {
            throw UnsupportedOperationException(e)
        }

    }

    /**
     * Closes the socket only when it is connected to this device's address, but publishes
     * DISCONNECTED and calls onDisconnected in every case.
     */
    fun disconnectFrom(bluetoothDevice: BluetoothDevice, onDisconnected: () -> Unit) {
        if (bluetoothSocket?.isConnected == true && bluetoothDevice.address == bluetoothSocket?.remoteDevice?.address) {
            bluetoothSocket?.close()
        }
        changeBluetoothStatus(BluetoothState.DISCONNECTED)
        onDisconnected()
    }

    fun isListening(): Boolean {
        Log.d("TEST", "BLUETOOTH STATE -> $internalBluetoothState")
        return internalBluetoothState == BluetoothState.LISTENING
    }

    /**
     * Reads the socket itself rather than internalBluetoothState, so it reports false whenever no
     * socket is held.
     */
    fun isConnected(): Boolean {
        return bluetoothSocket?.isConnected ?: false
    }

    /**
     * Collects matching devices during a scan and is cleared when a scan completes.
     */
    private val scannedDevices = mutableListOf<BluetoothDevice>()

    /**
     * A repeated state is not emitted again: calling CONNECTED while already CONNECTED changes
     * nothing. Every real change updates both the current and the last state.
     */
    private fun changeBluetoothStatus(newStatus: BluetoothState) {
        if (newStatus != internalBluetoothState) {
            internalBluetoothState = newStatus
            lastBluetoothState = newStatus
            bluetoothState.onNext(newStatus)
        }
    }

}
