/*
 * Sends device commands over the Bluetooth link and passes each reply back to callbacks supplied
 * by the caller. Each public method only picks a CmdCode and an optional payload, then delegates
 * to executeCommand. The payload is either raw bytes in a KByteArray or a JSON body from
 * JsonUtility.commandSerialization. executeCommand serializes the frame and hands it to
 * bluetoothSerialManager. All commands share the single stopListening flag: stopListening() sets
 * it so that late replies are dropped, and the next command clears it again.
 */
package it.evviria.adaptica.baseadaptica.command_data

import io.reactivex.schedulers.Schedulers

import it.evviria.adaptica.baseadaptica.data.DisclaimerData
import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.baseadaptica.data.MeasureParametersData
import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureStatusData
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.data.VersionData
import it.evviria.adaptica.baseadaptica.data.WiFiConnectionData
import it.evviria.adaptica.baseadaptica.data.WiFiListData
import it.evviria.adaptica.baseadaptica.data.WiFiStatusData
import it.evviria.adaptica.utils.JsonUtility
import it.evviria.adaptica.utils.KByteArray
import it.evviria.adaptica.utils.executeOnScheduler
import it.evviria.adaptica.utils.prepareRequest

object CommandService: BluetoothService(), CommandRepository {

    // While set, callbacks of pending commands are dropped
    private var stopListening = false

    override fun getVersion(
        onResponse: (version: VersionData) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        executeCommand(CmdCode.GET_VERSION, onResponse = onResponse, onError = onError)
    }

    override fun getStatus(
        onResponse: (status: StatusData) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        executeCommand(CmdCode.GET_STATUS, onResponse = onResponse, onError = onError)
    }

    override fun setMeasPar(
        measureParametersData: MeasureParametersData,
        onResponse: (result: String) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        executeCommand(CmdCode.SET_MEAS_PAR,
            JsonUtility.commandSerialization(measureParametersData), onResponse, onError)
    }

    override fun startMeas(onResponse: (result: String) -> Unit, onError: (error: Throwable) -> Unit) {
        executeCommand(CmdCode.START_MEAS, onResponse = onResponse, onError = onError)
    }

    override fun getMeasStatus(onResponse: (status: MeasureStatusData) -> Unit, onError: (error: Throwable) -> Unit) {
        executeCommand(CmdCode.GET_MEAS_STATUS, onResponse = onResponse, onError = onError)
    }

    override fun getMeasResult(
        onResponse: (result: MeasureResultsData) -> Unit,
        onError: (error: Throwable) -> Unit,
        onResponseJson: (result: String) -> Unit
    ) {
        executeCommand(CmdCode.GET_MEAS_RESULT, onResponse = onResponse, onError = onError, onResponseJson = onResponseJson)
    }

    override fun getCrMeasResult(
        onResponse: (result: MeasureResultsData) -> Unit,
        onError: (error: Throwable) -> Unit,
        onResponseJson: (result: String) -> Unit
    ) {
        // This uses the same command code as getMeasResult. Only the one-byte payload 0x31 tells
        // the two requests apart, since getMeasResult sends an empty payload.
        executeCommand(CmdCode.GET_MEAS_RESULT, KByteArray(byteArrayOf(0x31).toMutableList()), onResponse, onError, onResponseJson)
    }

    override fun getMeasImage(imageId: Char, onResponse: (image: MeasureImage) -> Unit, onError: (error: Throwable) -> Unit) {
        // toByte keeps only the low 8 bits of Char.code, so 'A' (65) is sent as 65, while a char
        // above 0xFF wraps around.
        executeCommand(CmdCode.GET_MEAS_IMG, KByteArray(mutableListOf(imageId.code.toByte())), onResponse, onError)
    }


    override fun setWiFiPower(status: Boolean, onResponse: (result: String) -> Unit, onError: (error: Throwable) -> Unit) {
        // The flag goes out as one byte: 0x31 for true and 0x30 for false.
        executeCommand(CmdCode.SET_WIFI_POWER, KByteArray(mutableListOf((if (status) 0x31 else 0x30).toByte())), onResponse, onError)
    }

    override fun getWiFiStatus(onResponse: (status: WiFiStatusData) -> Unit, onError: (error: Throwable) -> Unit) {
        executeCommand(CmdCode.GET_WIFI_STATUS, onResponse = onResponse, onError = onError)
    }

    override fun reqStartWiFiNList(onResponse: (result: String) -> Unit, onError: (error: Throwable) -> Unit) {
        executeCommand(CmdCode.REQ_START_WIFI_N_LIST, onResponse = onResponse, onError = onError)
    }

    override fun getWiFiNList(onResponse: (result: WiFiListData) -> Unit, onError: (error: Throwable) -> Unit) {
        executeCommand(CmdCode.GET_WIFI_N_LIST, onResponse = onResponse, onError = onError)
    }

    override fun wifiConnect(
        networkName: String,
        networkPassword: String,
        onResponse: (result: String) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        executeCommand(CmdCode.WIFI_CONNECT, JsonUtility.commandSerialization(WiFiConnectionData(networkName, networkPassword)), onResponse, onError)
    }

    override fun setPower(action: String, onResponse: (result: String) -> Unit, onError: (error: Throwable) -> Unit) {
        // String.toByte parses action as a decimal number, so "2" becomes byte 2. Input such as
        // "300" or "on" throws NumberFormatException here on the caller's thread, before
        // executeCommand runs, and never reaches onError.
        executeCommand(CmdCode.SET_POWER, KByteArray(mutableListOf(action.toByte())), onResponse, onError)
    }

    override fun getDisclaimer(onResponse: (result: DisclaimerData) -> Unit, onError: (error: Throwable) -> Unit) {
        executeCommand(CmdCode.GET_DISCLAIMER, onResponse = onResponse, onError = onError)
    }

    override fun setDisclaimer(
        disclaimerAccepted: Int,
        disclaimerVersion: Int,
        onResponse: (result: DisclaimerData) -> Unit,
        onError: (error: Throwable) -> Unit
    ) {
        executeCommand(CmdCode.SET_DISCLAIMER_ACC, JsonUtility.commandSerialization(
            DisclaimerData(disclaimerAccepted = disclaimerAccepted, disclaimerVersion = disclaimerVersion)
        ), onResponse, onError)

    }

    override fun print() {
        // The explicit String type argument is required because the empty lambdas give nothing to
        // infer T from; both the reply and any error are discarded.
        executeCommand<String>(CmdCode.PRINT, onResponse = {}, onError = {})
    }

    /**
     * T is inferred from the type of the caller's onResponse. A null payload is replaced by an
     * empty KByteArray, so commands without arguments still send a frame with zero payload bytes.
     * The sending runs in the block handed to executeOnScheduler with the RxJava computation
     * scheduler.
     */
    private fun <T> executeCommand(commandCode: CmdCode,
                                   payLoad: KByteArray? = null,
                                   onResponse: (result: T) -> Unit,
                                   onError: (error: Throwable) -> Unit,
                                   onResponseJson: ((result: String) -> Unit)? = null
    ) {
        executeOnScheduler(
            Schedulers.computation()) {
            // This re-arms delivery before sending, undoing an earlier stopListening() so that
            // this command's reply is not dropped.
            stopListening = false
            // CommandManager serializes the code and payload, serialize() turns the result into
            // bytes, and prepareRequest wraps them. Each callback checks the flag when the reply
            // is delivered, not when the command is sent.
            bluetoothSerialManager.sendCommand(
                prepareRequest(
                    CommandManager.dataCommandSerialization(
                        commandCode,
                        payLoad ?: KByteArray(mutableListOf())
                    ).serialize()
                ),
                responseReceived = { response: T ->
                    if (!stopListening)
                        onResponse(response)
                },
                responseFailed = { error ->
                    if (!stopListening)
                        onError(error)
                },
                responseJson = { responseJson ->
                    if (!stopListening)
                        onResponseJson?.invoke(responseJson)
                })
        }
    }

    /**
     * The flag is set before the serial manager stops, so any reply that arrives during shutdown
     * is already ignored.
     */
    override fun stopListening() {
        stopListening = true
        bluetoothSerialManager.stopListening()
    }

}
